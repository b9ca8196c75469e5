/*
 * Fills one post row: show loads the post picture into the cover with Glide, writes the title and
 * datetime text as given, and makes a tap on the whole row pass the post URL to the optional
 * callback. The layout field names the resource the adapter inflates for this holder.
 */
package com.jalnero.wallet.ui.posts.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.bumptech.glide.Glide
import com.jalnero.wallet.R
import com.jalnero.wallet.data.http.coindesk.CoinDeskPost
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import io.reactivex.functions.Consumer

/**
 * Post holder
 */
class PostViewHolder(itemView: View, private val onPostClick: Consumer<String>?) :
    ViewHolder<CoinDeskPost>(itemView) {
    @BindView(R.id.cover)
    lateinit var cover: ImageView
    @BindView(R.id.title)
    lateinit var title: TextView
    @BindView(R.id.date)
    lateinit var date: TextView

    override fun show(post: CoinDeskPost) {
        // picture
        Glide.with(context)
            .load(post.pictureUrl())
            .into(cover)

        // text info
        title.text = post.title
        date.text = post.datetime

        // link
        itemView.setOnClickListener{
            // When the adapter supplied no callback, a tap does nothing.
            onPostClick?.accept(post.url)
        }
    }

    companion object {
        // layout resource
        @JvmField
        var layout = R.layout.item_post

    }

}
