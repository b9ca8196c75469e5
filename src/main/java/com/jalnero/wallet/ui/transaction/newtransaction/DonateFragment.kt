/*
 * Shows the donation bottom sheet: setupDialog inflates the donate layout into the dialog, clears
 * the background of the view that holds it, and then binds views.
 */
package com.jalnero.wallet.ui.transaction.newtransaction

import android.app.Dialog
import android.view.View
import butterknife.ButterKnife
import com.jalnero.wallet.R
import com.jalnero.wallet.ui.base.BaseBottomSheetDialogFragment

/**
 * Donation bottom sheet
 */
class DonateFragment : BaseBottomSheetDialogFragment() {
    private lateinit var contentView: View

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        contentView = View.inflate(context, R.layout.fragment_donate, null)
        dialog.setContentView(contentView)

        // set background color
        val parent: View = (contentView.parent as View)
        // The content view has a parent only after setContentView, so this step must come after
        // it; a transparent container lets the layout's own background show.
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))

        // bind view
        ButterKnife.bind(this, contentView)
    }

    companion object {
        fun newInstance(): DonateFragment {
            return DonateFragment()
        }
    }
}
