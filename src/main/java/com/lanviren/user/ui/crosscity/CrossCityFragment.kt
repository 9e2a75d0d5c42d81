package com.lanviren.user.ui.crosscity

import cn.sinata.xldutils.fragment.BaseFragment
import com.lanviren.user.R

class CrossCityFragment : BaseFragment() {
    override fun contentViewId() = R.layout.fragment_cross_city
}
