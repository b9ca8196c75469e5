/*
 * Reports whether the device has an active, connected network; with no active network the answer
 * is false.
 */
package com.jalnero.wallet.domain.common

import android.content.Context
import android.net.ConnectivityManager

object Utils {
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
