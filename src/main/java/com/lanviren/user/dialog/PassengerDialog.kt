/*
 * Shows a bottom-anchored dialog for picking passengers from a list fetched from the server, and
 * reports how many were checked and their comma-joined ids through Callback. onViewCreated reads
 * the preselected "ids" argument, wires the list and buttons, then calls getData, which replaces
 * the list and re-applies checks from ids. Returning RESULT_OK from the add screen refetches, and
 * since ids tracks every tap, earlier picks survive the reload.
 */
package com.lanviren.user.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Passenger
import com.lanviren.user.ui.mine.AddPassengerActivity
import com.lanviren.user.ui.mine.adapter.PassengerAdapter
import kotlinx.android.synthetic.main.dialog_passenger.view.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class PassengerDialog : DialogFragment() {
  /**
   * Read from the "max" argument, falling back to 6 when the key or the arguments bundle is
   * missing; lazy, so it is first read on confirm.
   */
  private val max by lazy { arguments?.getInt("max", 6) ?: 6 }

  val list = ArrayList<Passenger>()
  /**
   * Comma-joined ids of checked passengers, seeded from the argument and rebuilt on each tap;
   * checking ids 3 and 7 gives "3,7".
   */
  var ids: String = ""
  val adapter = PassengerAdapter(list, null, true)
  private var callback: Callback? = null

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.dialog_passenger,container,false)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_FRAME, R.style.Dialog)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Done here because the dialog window exists by now: full width, content height, pinned to the
    // bottom.
    dialog?.window?.setLayout(matchParent, wrapContent)
    dialog?.window?.setGravity(Gravity.BOTTOM)
    dialog?.setCanceledOnTouchOutside(true)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    ids = arguments?.getString("ids") ?: ""
    this.view!!.lv_list.layoutManager = LinearLayoutManager(requireContext())
    this.view!!.lv_list.adapter = adapter
    adapter.setOnItemClickListener { _, i ->
      list[i].checked = !list[i].checked
      adapter.notifyItemChanged(i)
      // Rebuilt from the whole list rather than appended, so ids follows list order and holds no
      // duplicates.
      ids = list.filter { it.checked }.joinToString(",") {
        it.id.toString()
      }
    }
    this.view!!.tv_add.setOnClickListener {
      startActivityForResult(Intent(requireActivity(),AddPassengerActivity::class.java),10086)
    }
    this.view!!.tv_action.setOnClickListener {
      val selected = list.filter { it.checked }
      if (selected.isEmpty()) {
        myToast("请选择乘车人")
        return@setOnClickListener
      }
      // With max 6, checking seven shows a toast and the dialog stays open.
      if (selected.size > max) {
        myToast("最多选择${max}人")
        return@setOnClickListener
      }
      callback?.onOk(selected.size, selected.joinToString(",") {
        it.id.toString()
      })
      dismiss()
    }
    getData()
  }

  private fun getData() {
    val activity = requireActivity() as BaseActivity
    HttpManager.queryFrequentPassengersList()
        .defaultScheduler()
        .subscribe(
            object : ResultDataSubscriber<Any>(activity) {
              override fun isShowToast(): Boolean {
                return true
              }

              // The subscriber is typed Any, so the payload is cast here; a null payload empties
              // the list.
              override fun onSuccess(msg: String?, data: Any?) {
                @Suppress("UNCHECKED_CAST")
                val passengers = data as List<Passenger>?
                list.clear()
                list.addAll(passengers ?: emptyList())
                // With no ids, checked flags stay as the server sent them; otherwise each is set
                // by matching the id's string form against the split ids.
                if (ids.isNotEmpty()) {
                  val idArr = ids.split(",")
                  list.forEach {
                    it.checked = idArr.contains(it.id.toString())
                  }
                }
                adapter.notifyDataSetChanged()

                activity.dismissDialog()
              }

              override fun onError(code: Int, msg: String) {
                // On code 600 the stored token, userId and noPhone are removed before the activity
                // is sent to login.
                if (code == 600) {
                  super.onError(code, "您的身份已过期，请重新登录")
                  SPUtils.instance()
                      .remove("token")
                      .remove("userId")
                      .remove("noPhone")
                      .apply()
                  activity.gotoLogin()
                } else super.onError(code, msg)

                // Called on both the error and success paths.
                activity.dismissDialog()
              }
            }
        )
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the add screen's request code with RESULT_OK triggers a reload.
    if (Activity.RESULT_OK==resultCode&&requestCode==10086){
      getData()
    }
  }

  interface Callback {
    fun onOk(num: Int, ids: String)
  }

  /**
   * Optional: without a callback, confirm still validates and dismisses but reports nothing.
   */
  fun setCallback(callback: Callback) {
    this.callback = callback
  }
}
