/*
 * Checks that a pickup time is chosen and, for type 4, that a checked express option has a fee. A
 * first order then fetches H5 page 15 through H5Subscriber, while later orders go straight to
 * createOrder.
 */
package com.lanviren.user.ui.logistics

import android.widget.CheckBox
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager

internal fun LogisticsFragment.onSubmitClick() {
    if (timeFormat.isEmpty()) {
        myToast("请选择司机取货时间")
        return
    }
    if (type == 4) {
        val fastCheck = view!!.findViewById<CheckBox>(R.id.cb_fast)
        // fastMoney stays 0 until an amount is picked in the wheel that TipsDialogFactory builds.
        if (fastCheck.isChecked && fastMoney == 0) {
            myToast("请选择加急费用")
            return
        }
    }

    if (isFirstOrder) {
        HttpManager.getH5(15).defaultScheduler().subscribe(H5Subscriber(this, true, this, this))
    } else {
        createOrder()
    }
}
