package com.jalnero.wallet.ui.base

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.jalnero.wallet.app.ActivityComponent
import com.jalnero.wallet.app.ActivityModule
import com.jalnero.wallet.app.MyApplication
import com.jalnero.wallet.domain.navigator.Navigator
import javax.inject.Inject

/**
 * One component per activity, shared by its fragments, so they all get the same Navigator.
 */
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var navigator: Navigator

    val component: ActivityComponent by lazy {
        (application as MyApplication).appComponent + ActivityModule(this)
    }

    /**
     * Public, so that Navigator can hand a result to the activity when a fragment has no target.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        navigator.onActivityResult(requestCode, resultCode, data)
    }
}
