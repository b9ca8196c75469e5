package com.jalnero.wallet.ui.common.viewholder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import butterknife.ButterKnife

/**
 * Binds the subclass's views with ButterKnife when it is created.
 */
abstract class ViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context

    init {
        ButterKnife.bind(this, view)
    }

    abstract fun show(t: T)
}
