/*
 * Draws a light gray line along the bottom edge of each attached row except the last attached one,
 * spanning the list inside its horizontal padding.
 */
package com.jalnero.wallet.ui.common.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView

/**
 * A one-dp line under every transaction row but the last.
 */
class TransactionDivider(context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = Color.LTGRAY
        // A stroke width equal to density is one dp in pixels, e.g. 3 px at density 3.
        strokeWidth = context.resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // childCount covers only attached rows, so with zero or one row the range is empty and
        // nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val bottom = parent.getChildAt(i).bottom.toFloat()
            canvas.drawLine(parent.paddingLeft.toFloat(), bottom, (parent.width - parent.paddingRight).toFloat(), bottom, paint)
        }
    }
}
