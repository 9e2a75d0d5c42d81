// Replacement written from the app's call sites: a horizontal strip of equal-width title tabs over
// a ViewPager. The selected tab is bold and dark; a click selects the tab and its page.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener

class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val strip = LinearLayout(context)
    private var pager: ViewPager? = null
    private var listener: OnTabSelectListener? = null

    var currentTab = 0
        set(value) {
            field = value
            pager?.currentItem = value
            for (i in 0 until strip.childCount) (strip.getChildAt(i) as TextView).apply {
                // Colours and bold are fixed here, while Flyco's SlidingTabLayout takes them from
                // its tl_ XML attributes and also draws an indicator line, which this stub lacks.
                setTextColor(if (i == value) Color.parseColor("#333333") else Color.parseColor("#999999"))
                typeface = if (i == value) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }

    init {
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnTabSelectListener(listener: OnTabSelectListener) { this.listener = listener }

    fun setViewPager(vp: ViewPager, titles: Array<String>, fa: FragmentActivity, fragments: ArrayList<Fragment>) {
        pager = vp
        vp.adapter = object : FragmentPagerAdapter(fa.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragments.size
            override fun getItem(position: Int) = fragments[position]
            override fun getPageTitle(position: Int) = titles[position]
        }
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (pager === vp && position != currentTab) currentTab = position
            }
        })
        strip.removeAllViews()
        titles.forEachIndexed { i, title ->
            strip.addView(TextView(context).apply {
                text = title
                textSize = 15f
                gravity = Gravity.CENTER
                setPadding(24, 0, 24, 0)
                setOnClickListener { click(i) }
            }, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        currentTab = vp.currentItem
    }

    private fun click(i: Int) {
        if (i == currentTab) listener?.onTabReselect(i)
        else {
            currentTab = i
            listener?.onTabSelect(i)
        }
    }
}
