/*
 * Lists the user's frequent passengers and lets them add, edit or delete entries. getData fetches
 * the whole list from the server and replaces the contents of list, so every change is shown by
 * refetching rather than by patching rows. Delete asks for confirmation in a TipDialog before
 * calling the server. Add and edit both open AddPassengerActivity with request code 1, and any
 * RESULT_OK that comes back triggers a refetch. An error code of 600 in any request clears the
 * stored session and goes to login.
 */
package com.lanviren.user.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.lanviren.user.R
import com.lanviren.user.dialog.TipDialog
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Passenger
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.lanviren.user.ui.mine.adapter.PassengerAdapter
import kotlinx.android.synthetic.main.activity_passengers.*
import org.jetbrains.anko.startActivityForResult

class PassengersActivity: TransparentStatusBarActivity() {
    /**
     * getData clears and refills this list in place, then notifies the adapter.
     */
    val list=ArrayList<Passenger>()
    val adapter=PassengerAdapter(list,object :PassengerAdapter.OnClickCallback{
        // Receives the adapter position of the tapped row. Nothing is removed locally; the list is
        // rebuilt by getData after the server confirms the delete.
        override fun onDel(position: Int) {
            val id = list[position].id
            val tip = TipDialog()
            tip.arguments = bundleOf("msg" to "确认删除该乘车人信息吗？", "cancel" to "取消")
            tip.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The id was read when the dialog opened, so a refresh that runs before the
                    // confirmation cannot change which passenger is deleted.
                    HttpManager.delFrequentPassengers(id)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<Any>(this@PassengersActivity) {
                            override fun isShowToast() = true
                            override fun onSuccess(msg: String, data: Any?) {
                                myToast("删除成功")
                                // The refresh spinner is shown while the list is refetched, and
                                // getData's success path turns it off.
                                lv_list.setRefreshing(true)
                                getData()
                                dismissDialog()
                            }

                            override fun onError(code: Int, msg: String) {
                                if (code == 600) {
                                    super.onError(code, "您的身份已过期，请重新登录")
                                    SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                                    gotoLogin()
                                } else {
                                    super.onError(code, msg)
                                }
                                dismissDialog()
                            }
                        })
                }

                override fun onCancel() {
                }

            })
            tip.show(supportFragmentManager, "del")
        }

        override fun onEdit(position: Int) {
            // Edit passes the selected Passenger under the "passenger" key. Add, from ll_btn, uses
            // the same request code 1 with no extra.
            startActivityForResult<AddPassengerActivity>(1,"passenger" to list[position])
        }
    })

    override fun setContentView()= R.layout.activity_passengers

    override fun initView() {

        // Only pull-down refresh is enabled here, which is why onLoadMore below is left empty.
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        lv_list.setOnRefreshListener(object :SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                getData()
            }
            override fun onLoadMore() {
            }
        })
        lv_list.setLayoutManager(LinearLayoutManager(this))
        lv_list.setAdapter(adapter)
        getData()
    }

    override fun initClick() {
        ll_btn.setOnClickListener {
            startActivityForResult<AddPassengerActivity>(1)
        }
    }

    fun getData(){
        HttpManager.queryFrequentPassengersList()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast() = true
                override fun onSuccess(msg: String, data: Any?) {
                    // The payload is cast to a nullable list; a null body leaves the list empty
                    // instead of failing.
                    data as List<Passenger>?
                    list.clear()
                    list.addAll(data ?: emptyList())
                    adapter.notifyDataSetChanged()
                    lv_list.setRefreshing(false)
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 600) {
                        super.onError(code, "您的身份已过期，请重新登录")
                        SPUtils.instance().remove("token").remove("userId").remove("noPhone").apply()
                        gotoLogin()
                    } else {
                        super.onError(code, msg)
                        lv_list.setRefreshing(false)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * requestCode is not checked, so a RESULT_OK from either add or edit reloads the list. A
     * cancelled screen leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode==Activity.RESULT_OK){
            lv_list.setRefreshing(true)
            getData()
        }
    }
}
