package com.jalnero.wallet.ui.base

import android.content.Intent
import android.support.v4.app.Fragment
import com.jalnero.wallet.app.ActivityComponent
import com.jalnero.wallet.domain.navigator.Navigator
import javax.inject.Inject

abstract class BaseFragment : Fragment() {

    @Inject
    lateinit var navigator: Navigator

    /**
     * The host activity's component, or null when the host is not a BaseActivity.
     */
    val component: ActivityComponent?
        get() = (activity as? BaseActivity)?.component

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        navigator.onActivityResult(requestCode, resultCode, data)
    }
}
