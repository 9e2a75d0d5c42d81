/*
 * Shows a frameless dialog whose ViewPager has one inflated page per Message in the "data"
 * argument; the close button dismisses it. The list is read once in onViewCreated, so the page
 * count stays fixed for that view.
 */
package com.lanviren.user.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import com.lanviren.user.R
import com.lanviren.user.network.entity.Message
import kotlinx.android.synthetic.main.dialog_banner.view.*
import kotlinx.android.synthetic.main.item_home_banner.view.*

/**
 * Pages through the ads given as "data" (ArrayList<Message>), one picture and title per page.
 */
class BannerDialog : DialogFragment(R.layout.dialog_banner) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any list is accepted and only its Message items are kept, e.g. [Message, "x"] gives one
        // page; a missing or non-list argument gives an empty pager.
        val ads = (arguments?.getSerializable("data") as? ArrayList<*>)?.filterIsInstance<Message>() ?: listOf()
        view.vp_banner.adapter = object : PagerAdapter() {
            override fun getCount() = ads.size

            // Each page's key object is the page view itself, because instantiateItem returns the
            // page.
            override fun isViewFromObject(page: View, item: Any) = page === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = layoutInflater.inflate(R.layout.item_home_banner, container, false)
                page.iv_banner.setImageURI(ads[position].img)
                page.tv_banner_title.text = ads[position].title
                // The adapter has to attach the page itself; destroyItem removes that same view.
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        view.tv_banner_close.setOnClickListener { dismiss() }
    }
}
