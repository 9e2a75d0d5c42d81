/*
 * Shares the app link. A tap opens ShareDialog, and the way chosen there is mapped to a share
 * target. The activity itself gets the share result through UMShareListener and shows a toast on
 * success or error.
 */
package com.lanviren.user.ui.mine

import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.lanviren.user.R
import com.lanviren.user.dialog.ShareDialog
import com.lanviren.user.network.Apis
import com.lanviren.user.ui.TransparentStatusBarActivity
import com.share.utils.ShareUtils
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_share_app.*

/**
 * Shares the app link (Apis.SHARE_URL with the user's id) to the way chosen in ShareDialog.
 */
class ShareAppActivity : TransparentStatusBarActivity(), UMShareListener {

    override fun setContentView() = R.layout.activity_share_app

    override fun initView() {
        setTitle("分享APP")
    }

    override fun initClick() {
        tv_share.setOnClickListener {
            val shareDialog = ShareDialog()
            shareDialog.setCallback(object : ShareDialog.Callback {
                override fun onOk(way: Int) {
                    // Way 0 is WeChat and 1 is QQ. Any other value falls to SHARE_MEDIA.MORE.
                    val media = if (way == 0) SHARE_MEDIA.WEIXIN else if (way == 1) SHARE_MEDIA.QQ else SHARE_MEDIA.MORE
                    // The saved userId fills the placeholder in Apis.SHARE_URL, so each user
                    // shares their own link.
                    val url = String.format(Apis.SHARE_URL, SPUtils.instance().getInt("userId"))
                    ShareUtils.share(this@ShareAppActivity, media, "新版“星途约车”隆重上线，下载注册即送打车券。", "星途约车", url, this@ShareAppActivity, "")
                    shareDialog.dismiss()
                }
            })
            shareDialog.show(supportFragmentManager, "share")
        }
    }

    // Start and cancel give no feedback; only onResult and onError show a toast.
    override fun onStart(p0: SHARE_MEDIA?) {
    }

    override fun onResult(p0: SHARE_MEDIA?) {
        myToast("分享成功")
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        myToast("分享失败")
    }
}
