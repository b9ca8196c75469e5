package com.jalnero.wallet.ui.common.recyclerview

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spaces in pixels around every row (left, top, right, bottom), then around the last row, which
 * default to those of every row. -1 leaves that side alone.
 */
class SpacesItemDecoration(left: Int, top: Int, right: Int, bottom: Int,
                           lastLeft: Int, lastTop: Int, lastRight: Int, lastBottom: Int) : RecyclerView.ItemDecoration() {

    private val everyRow = listOf(left, top, right, bottom)
    private val lastRow = listOf(lastLeft, lastTop, lastRight, lastBottom)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val isLast = parent.getChildAdapterPosition(view) == parent.adapter.itemCount - 1
        val sizes = if (isLast) lastRow.zip(everyRow) { last, all -> if (last != -1) last else all } else everyRow
        if (sizes[0] != -1) outRect.left = sizes[0]
        if (sizes[1] != -1) outRect.top = sizes[1]
        if (sizes[2] != -1) outRect.right = sizes[2]
        if (sizes[3] != -1) outRect.bottom = sizes[3]
    }
}
