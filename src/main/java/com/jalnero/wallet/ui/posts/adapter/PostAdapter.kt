/*
 * Builds the post list rows: each row gets a PostViewHolder, and the adapter passes it the first
 * callback its listener gives for the view type. PostAdapterListener supplies that callback, a
 * single post-click consumer, so row taps reach whoever built the listener.
 */
package com.jalnero.wallet.ui.posts.adapter

import android.content.Context
import android.view.ViewGroup
import com.jalnero.wallet.data.http.coindesk.CoinDeskPost
import com.jalnero.wallet.ui.common.adapter.IAdapterListener
import com.jalnero.wallet.ui.common.adapter.RecyclerViewAdapter
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import io.reactivex.functions.Consumer
import javax.inject.Inject

/**
 * object to handle [CoinDeskPost] lists
 */
class PostAdapter @Inject constructor(context: Context) :
    RecyclerViewAdapter<CoinDeskPost>(context) {

    /**
     * With no listener, a one-slot array of nulls is used instead, so the holder gets a null
     * callback and its row ignores taps.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder<CoinDeskPost> {
        // props
        val callbacks = listener?.getCallbackForView(viewType)
            ?: arrayOfNulls(1)

        // create holder
        return PostViewHolder(
            inflater.inflate(PostViewHolder.layout, parent, false),
            callbacks[0] as? Consumer<String>
        )
    }

    // post adapter listener

    class PostAdapterListener(private val onPostClick: Consumer<String>) : IAdapterListener {

        override fun getCallbackForView(viewType: Int): Array<Consumer<Any>> {
            return arrayOf(onPostClick) as Array<Consumer<Any>>
        }
    }

}
