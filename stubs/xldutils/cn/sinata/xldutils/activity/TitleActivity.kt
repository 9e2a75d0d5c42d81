// Replacement for xldutils' TitleActivity, written from the app's call sites.
package cn.sinata.xldutils.activity

import android.view.ViewGroup
import android.widget.LinearLayout
import cn.sinata.xldutils.view.TitleBar

/** A TitleBar on top, the layout given to setContentView below it; the activity title shows in the bar. */
open class TitleActivity : BaseActivity() {
    val titleBar: TitleBar by lazy { TitleBar(this) }

    override fun setContentView(layoutResID: Int) {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        (titleBar.parent as? ViewGroup)?.removeView(titleBar)
        root.addView(titleBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(layoutInflater.inflate(layoutResID, root, false), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        super.setContentView(root)
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        titleBar.setTitle(title)
    }
}
