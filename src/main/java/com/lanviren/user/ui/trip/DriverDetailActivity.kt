/*
 * Shows one driver's profile and pages through their ratings. The profile and the first ratings
 * page load together at start. Pull to refresh resets page to 1 and load more increments it. Both
 * go through getEvaluate, which replaces or appends to the list the adapter reads.
 */
package com.lanviren.user.ui.trip

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Evaluation
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_driver_detail.*

/** The driver "id": profile, and the passengers' ratings page by page. */
class DriverDetailActivity : TransparentStatusBarActivity() {
    private val id by lazy { intent.getIntExtra("id", 0) }
    private val list = ArrayList<Evaluation>()
    // The next page to request. Page 1 replaces the list instead of appending to it.
    private var page = 1
    private val adapter = object : HFRecyclerAdapter<Evaluation>(list, R.layout.item_evaluation) {
        override fun onBind(holder: ViewHolder, position: Int, data: Evaluation) {
            holder.setText(R.id.tv_eval_name, data.nickName)
            holder.setText(R.id.tv_eval_score, "${data.score}分")
            holder.setText(R.id.tv_eval_content, data.content)
            holder.setText(R.id.tv_eval_time, data.time)
        }
    }

    override fun setContentView() = R.layout.activity_driver_detail

    override fun initView() {
        title = "司机详情"
        lv_evaluate.layoutManager = LinearLayoutManager(this)
        lv_evaluate.setAdapter(adapter)
        HttpManager.queryDriverInfo(id).request(this) { _, data ->
            data?.run {
                iv_driver_avatar.setImageURI(avatar)
                tv_driver_name.text = name
                tv_driver_car.text = "$licensePlate  $brand·$carColor"
                // The score gets one decimal and the order count is an integer: 4.8 and 120 give
                // "4.8分  120单".
                tv_driver_score.text = String.format("%.1f分  %d单", score, orderNum)
            }
        }
        getEvaluate()
    }

    override fun initClick() {
        lv_evaluate.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getEvaluate()
            }

            override fun onLoadMore() {
                // page is raised before the request and is not lowered when a page comes back
                // empty, so each further load more asks for a later page.
                page++
                getEvaluate()
            }
        })
    }

    private fun getEvaluate() {
        // The page is copied so the callback tests the page it asked for, even if a refresh or
        // load more changes page before the reply arrives.
        val p = page
        HttpManager.queryDriverEvaluate(id, p).request(this) { _, data ->
            lv_evaluate.isRefreshing = false
            if (p == 1) list.clear()
            list.addAll(data ?: arrayListOf())
            adapter.notifyDataSetChanged()
            // An empty list shows "暂无评价". A non-empty list whose latest page came back empty shows
            // "没有更多". Otherwise there is no text. For example, after 20 ratings, an empty page 3
            // gives "没有更多".
            lv_evaluate.setLoadMoreText(if (list.isEmpty()) "暂无评价" else if (data.isNullOrEmpty()) "没有更多" else "")
        }
    }
}
