// Replacement for xldutils' TitleBar, written from the app's call sites.
package cn.sinata.xldutils.view

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/** Back button on the left (finishes the activity), title in the middle, text buttons on the right. */
class TitleBar(context: Context) : FrameLayout(context) {
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
    private fun text(size: Float) = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        setPadding(dp(12), 0, dp(12), 0)
    }

    val leftView: TextView = text(15f).apply { setOnClickListener { (context as? Activity)?.onBackPressed() } }
    private val titleView: TextView = text(17f).apply { maxLines = 1 }
    private val rightLayout = LinearLayout(context)
    private val rightButtons = HashMap<Int, TextView>()
    private var titleColor: Int? = null

    init {
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(rightLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY))

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /** colorRes: a colour resource, also used for the right buttons. */
    fun setTitleColor(colorRes: Int) {
        titleColor = ContextCompat.getColor(context, colorRes).also { c ->
            titleView.setTextColor(c)
            rightButtons.values.forEach { it.setTextColor(c) }
        }
    }

    fun addRightButton(title: String, rightId: Int = 0, onClickListener: View.OnClickListener): TextView =
        text(15f).apply {
            text = title
            titleColor?.let { setTextColor(it) }
            setOnClickListener(onClickListener)
            rightButtons.remove(rightId)?.let { rightLayout.removeView(it) }
            rightButtons[rightId] = this
            rightLayout.addView(this, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }

    fun getRightButton(rightId: Int): TextView? = rightButtons[rightId]
}
