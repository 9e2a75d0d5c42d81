package com.lanviren.user.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Empty page for the tab strip's own pager; the module pages live in MainActivity's mViewPager.
 */
class PlaceHolderFragment : Fragment() {
    /**
     * A bare View; nothing is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)
}
