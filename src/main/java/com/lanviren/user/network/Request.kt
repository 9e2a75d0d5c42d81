package com.lanviren.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import io.reactivex.Flowable

/**
 * Runs the request on the io thread and hands msg and data to [success] on the main thread; code
 * 600 clears the session and opens login (see [ActivityResultSubscriber]).
 */
@Suppress("UNCHECKED_CAST")
fun <T> Flowable<ResultData<T>>.request(activity: BaseActivity, showToast: Boolean = true, success: (String?, T?) -> Unit) {
    // The activity also serves as the RequestHelper. The cast to T is unchecked because of
    // erasure, so a wrong T fails only where the data is used.
    defaultScheduler().subscribe(ActivityResultSubscriber({ msg, data -> success(msg, data as T?) }, activity, showToast, activity))
}

/**
 * The fragment form, see [FragmentResultSubscriber].
 */
@Suppress("UNCHECKED_CAST")
fun <T> Flowable<ResultData<T>>.request(fragment: BaseFragment, showToast: Boolean = true, success: (String?, T?) -> Unit) {
    // The fragment is also the RequestHelper; the same unchecked cast to T applies.
    defaultScheduler().subscribe(FragmentResultSubscriber(fragment, { msg, data -> success(msg, data as T?) }, showToast, fragment))
}
