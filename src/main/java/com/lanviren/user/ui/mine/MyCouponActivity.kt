/*
 * Shows the user's coupons through a PageLoader whose request reads the selected tab each time it
 * is called.
 */
package com.lanviren.user.ui.mine

import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Coupon
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.mine.adapter.MyCouponAdapter
import kotlinx.android.synthetic.main.activity_my_coupon.*

/**
 * The user's coupons, unused (state 0) or used (state 1) as the tab chooses.
 */
class MyCouponActivity : TransparentStatusBarActivity() {

    private val list = ArrayList<Coupon>()
    private val loader by lazy {
        PageLoader(this, lv_list, MyCouponAdapter(list), list) {
            // State 1 when rb_used is checked, else 0. It is evaluated per page, so a tab switch
            // affects the next request.
            HttpManager.queryMyCoupons(it, if (rb_used.isChecked) 1 else 0)
        }
    }

    override fun setContentView() = R.layout.activity_my_coupon

    override fun initView() {
        setTitle("我的优惠券")
        loader.reload()
    }

    override fun initClick() {
        // Any tab change reloads from page 1 and replaces the rows.
        rg_state.setOnCheckedChangeListener { _, _ -> loader.reload() }
    }
}
