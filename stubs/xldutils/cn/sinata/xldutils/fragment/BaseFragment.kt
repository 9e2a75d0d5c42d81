// Replacement for xldutils' BaseFragment, written from the app's call sites.
package cn.sinata.xldutils.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.loginIntent
import io.reactivex.disposables.CompositeDisposable

/**
 * Inflates contentViewId(); onFirstVisibleToUser() runs once, the first time the fragment is
 * resumed, visible (user-visible hint) and not hidden. The loading dialog is the activity's.
 */
abstract class BaseFragment : Fragment(), RequestHelper {
    override val disposables = CompositeDisposable()
    private var firstVisible = true

    abstract fun contentViewId(): Int

    open fun onFirstVisibleToUser() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    private fun checkFirstVisible() {
        if (firstVisible && isResumed && !isHidden && userVisibleHint) {
            firstVisible = false
            onFirstVisibleToUser()
        }
    }

    override fun onResume() {
        super.onResume()
        checkFirstVisible()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkFirstVisible()
    }

    override fun showDialog() {
        (activity as? RequestHelper)?.showDialog()
    }

    override fun dismissDialog() {
        (activity as? RequestHelper)?.dismissDialog()
    }

    fun gotoLogin() {
        activity?.let { it.startActivity(it.loginIntent()) }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
