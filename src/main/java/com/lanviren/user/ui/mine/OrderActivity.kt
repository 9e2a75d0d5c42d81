/*
 * Shows the user's trips as four tabs, each a TripOrderFragment for one order type. A view pager
 * holds the pages, and the tab strip drives it using the titles array.
 */
package com.lanviren.user.ui.mine

import androidx.fragment.app.Fragment
import com.lanviren.user.R
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity:TransparentStatusBarActivity() {
    override fun setContentView()= R.layout.activity_order

    private val titles= arrayOf("专车","直通车","包车","物流")

    private val fragments=ArrayList<Fragment>()

    override fun initView() {
        setTitle("我的行程")
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_SPECIAL))
        // The types go with the titles in the same order; keep both arrays in step.
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_CROSS))
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_CHARTER))
        fragments.add(TripOrderFragment.newInstance(TripOrderFragment.TYPE_LOGISTICS))
        tab_type.setViewPager(view_pager,titles,this,fragments)
        // An offscreen limit equal to the page count keeps all four pages in memory once they are
        // built.
        view_pager.offscreenPageLimit=fragments.size
        // The "type" extra counts from 1: the default of 1 opens the first tab, and type 4 opens
        // the last.
        view_pager.currentItem=intent.getIntExtra("type",1)-1
    }

    override fun initClick() {
    }

}
