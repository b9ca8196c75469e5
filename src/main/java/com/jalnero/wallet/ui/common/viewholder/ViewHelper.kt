/*
 * Shows a short Snackbar with the string resource, made from the given view.
 */
package com.jalnero.wallet.ui.common.viewholder

import android.support.design.widget.Snackbar
import android.view.View

object ViewHelper {
    fun snackBar(view: View, resId: Int) {
        Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show()
    }
}
