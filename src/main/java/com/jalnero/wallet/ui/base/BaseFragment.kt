package com.jalnero.wallet.ui.base

import android.content.Intent
import android.support.v4.app.Fragment
import com.jalnero.wallet.app.ActivityComponent
import com.jalnero.wallet.domain.navigator.Navigator
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

abstract class BaseFragment : Fragment() {

    @Inject
    lateinit var navigator: Navigator

    /**
     * The host activity's component, or null when the host is not a BaseActivity.
     */
    val component: ActivityComponent?
        get() = (activity as? BaseActivity)?.component

    /** Requests that load the page's views; cleared when the views are destroyed. */
    protected val disposables = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
        // Requests still running end here, so their callbacks don't touch the destroyed views.
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        navigator.onActivityResult(requestCode, resultCode, data)
    }
}
