/*
 * Connects one SwipeRefreshRecyclerLayout to a page-numbered request. init sets the layout
 * manager, adapter and refresh listener, and every fetch goes through getData with the current
 * page. The list is shared with the adapter: getData changes it, then notifies the adapter.
 * Replies are handled by a ResultDataSubscriber bound to the activity, which also dismisses its
 * dialog.
 */
package com.lanviren.user.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import io.reactivex.Flowable

/**
 * A paged list in a SwipeRefreshRecyclerLayout: pull-down and reload() fetch page 1 and replace
 * the rows, load-more appends the next page. Code 600 clears the session and goes to login.
 */
class PageLoader<T>(
    private val activity: BaseActivity,
    private val lvList: SwipeRefreshRecyclerLayout,
    private val adapter: HFRecyclerAdapter<T>,
    private val list: ArrayList<T>,
    private val load: (page: Int) -> Flowable<ResultData<ArrayList<T>>>
) {
    private var page = 1

    init {
        lvList.setLayoutManager(LinearLayoutManager(activity))
        lvList.setAdapter(adapter)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before the request and is not rolled back when the request
                // fails.
                page++
                getData()
            }
        })
    }

    fun reload() {
        page = 1
        lvList.setRefreshing(true)
        getData()
    }

    private fun getData() {
        // Captured so the reply acts on the page it asked for, even if page changes before it
        // arrives.
        val requested = page
        load(requested).defaultScheduler().subscribe(object : ResultDataSubscriber<ArrayList<T>>(activity) {
            override fun isShowToast() = true
            override fun onSuccess(msg: String?, data: ArrayList<T>?) {
                lvList.setRefreshing(false)
                // Page 1 replaces the rows; later pages append.
                if (requested == 1) list.clear()
                list.addAll(data ?: arrayListOf())
                when {
                    list.isEmpty() -> lvList.setLoadMoreText("暂无数据")
                    // An empty later page marks the end: page 3 returning nothing shows 没有更多 and
                    // keeps the old rows.
                    data.isNullOrEmpty() -> lvList.setLoadMoreText("没有更多")
                }
                adapter.notifyDataSetChanged()
                activity.dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                lvList.setRefreshing(false)
                // Code 600 clears the stored "token", "userId" and "noPhone" before going to
                // login.
                if (code == 600) {
                    super.onError(code, "您的身份已过期，请重新登录")
                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                    activity.gotoLogin()
                } else {
                    super.onError(code, msg)
                }
                activity.dismissDialog()
            }
        })
    }
}
