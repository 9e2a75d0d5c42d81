/*
 * Base for bottom sheets: a subclass passes its layout, gets the frameless Dialog style in
 * onCreate, and in onStart its window is made full width and pinned to the bottom.
 */
package com.lanviren.user.dialog

import android.os.Bundle
import android.view.Gravity
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.lanviren.user.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * A frameless dialog across the bottom of the screen.
 */
abstract class BottomDialog(@LayoutRes layout: Int) : DialogFragment(layout) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onStart() {
        super.onStart()
        // The window is set up in onStart rather than onCreate.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }
}
