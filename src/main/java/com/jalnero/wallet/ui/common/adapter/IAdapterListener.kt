package com.jalnero.wallet.ui.common.adapter

import io.reactivex.functions.Consumer

interface IAdapterListener {
    /**
     * The callbacks a holder of this view type gets, in the order the adapter reads them.
     */
    fun getCallbackForView(viewType: Int): Array<out Consumer<Any>?>
}
