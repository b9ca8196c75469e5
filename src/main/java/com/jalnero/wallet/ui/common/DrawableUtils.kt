package com.jalnero.wallet.ui.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat

object DrawableUtils {
    /**
     * A white copy of the drawable, for icons on the action bar and on buttons.
     */
    fun tintDrawable(context: Context, resId: Int): Drawable {
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId)!!.mutate())
        DrawableCompat.setTint(drawable, Color.WHITE)
        return drawable
    }
}
