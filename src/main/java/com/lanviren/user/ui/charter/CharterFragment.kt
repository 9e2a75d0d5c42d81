package com.lanviren.user.ui.charter

import cn.sinata.xldutils.fragment.BaseFragment
import com.lanviren.user.R

class CharterFragment : BaseFragment() {
    override fun contentViewId() = R.layout.fragment_charter
}
