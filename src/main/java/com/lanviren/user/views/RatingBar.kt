package com.lanviren.user.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Five stars; a tap on star n sets n stars while [clickable] is true.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Whether taps change the stars; kept apart from View.isClickable.
     */
    @get:JvmName("isStarClickable")
    @set:JvmName("setStarClickable")
    var clickable = true

    /**
     * Set only through setStar; taps give 1 to 5.
     */
    var star = 0
        private set

    private var listener: OnRatingChangeListener? = null

    init {
        orientation = HORIZONTAL
        // i starts at 1, so a tap on the nth star sets n.
        for (i in 1..5) addView(TextView(context).apply {
            text = "★"
            textSize = 30f
            setPadding(8, 0, 8, 0)
            setOnClickListener { if (clickable) setStar(i) }
        })
        paint()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    /**
     * Shows [count] stars and tells the listener, also when called from code.
     */
    fun setStar(count: Int) {
        star = count
        paint()
        listener?.onRatingChange(count.toFloat())
    }

    private fun paint() {
        // Child i is star i+1, so star 3 colours children 0 to 2.
        for (i in 0 until childCount) (getChildAt(i) as TextView).setTextColor(if (i < star) Color.parseColor("#FF9C00") else Color.parseColor("#DDDDDD"))
    }

    interface OnRatingChangeListener {
        fun onRatingChange(ratingCount: Float)
    }
}
