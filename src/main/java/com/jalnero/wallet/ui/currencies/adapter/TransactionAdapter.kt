/*
 * Binds Transaction items to TransactionViewHolder rows. TransactionAdapterListener supplies a
 * click consumer and a long-click consumer in a fixed order. onCreateViewHolder reads them by
 * index into every holder, so a listener has to be set before any row is created.
 */
package com.jalnero.wallet.ui.currencies.adapter

import android.content.Context
import android.view.ViewGroup
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.ui.common.adapter.IAdapterListener
import com.jalnero.wallet.ui.common.adapter.RecyclerViewAdapter
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import io.reactivex.functions.Consumer
import javax.inject.Inject

class TransactionAdapter @Inject constructor(context: Context) : RecyclerViewAdapter<Transaction>(context) {

    class TransactionAdapterListener(private val onTransactionClick: Consumer<Transaction>,
                                     private val onTransactionLongClick: Consumer<Transaction>) : IAdapterListener {
        override fun getCallbackForView(viewType: Int): Array<Consumer<Any>> {
            // The order here is the contract: index 0 is the click consumer and index 1 is the
            // long-click consumer, as read in onCreateViewHolder.
            return arrayOf(
                    onTransactionClick as Consumer<Any>,
                    onTransactionLongClick as Consumer<Any>
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder<Transaction> {
        // Unlike CurrencyAdapter, the callback array is dereferenced with !!. A null listener
        // therefore throws NullPointerException when the first holder is created.
        val callback = listener?.getCallbackForView(viewType)

        val view = inflater.inflate(TransactionViewHolder.layout, parent, false)
        return TransactionViewHolder(view,
                callback!![0] as Consumer<Transaction>,
                callback[1] as Consumer<Transaction>)
    }

}
