/*
 * Base for transaction bottom sheets; TAG holds the class's fully qualified name, shared by every
 * subclass.
 */
package com.jalnero.wallet.ui.transaction

import com.jalnero.wallet.ui.base.BaseBottomSheetDialogFragment

abstract class TransactionBottomFragment : BaseBottomSheetDialogFragment() {
    companion object {
        // public constants
        val TAG: String = TransactionBottomFragment::class.java.name
    }
}
