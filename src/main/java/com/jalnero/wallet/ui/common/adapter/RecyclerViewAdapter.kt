package com.jalnero.wallet.ui.common.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import com.jalnero.wallet.ui.common.viewholder.ViewHolder

/**
 * Shows objects in order; subclasses create the holders, and each holder shows its object.
 */
abstract class RecyclerViewAdapter<T>(context: Context) : RecyclerView.Adapter<ViewHolder<T>>() {

    val objects: MutableList<T> = ArrayList()

    var listener: IAdapterListener? = null

    protected val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.show(objects[position])
    }

    override fun getItemCount(): Int = objects.size
}
