/*
 * Activity that starts a WeChat Pay request and receives its result. onCreate builds the WeChat
 * API and hands it the launching intent. When the "type" extra is 1 and an OrderPayBean sits under
 * "data", it copies the bean into a PayReq, sends it and finishes. When WeChat reports back,
 * onResp shows a toast for success, cancel or error and notifies only the last listener held by
 * PayUtil, then finishes.
 */
package com.lanviren.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanviren.user.network.entity.OrderPayBean;
import com.lanviren.user.utils.pay.PayListener;
import com.lanviren.user.utils.pay.PayUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jetbrains.anko.ToastsKt;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    public static String wxXCXId = "YOUR_MINI_PROGRAM_ORIGINAL_ID";//原始ID

    private IWXAPI api;

    private int type;

    /**
     * Milliseconds of the last onPaySuccess call; starting at 0 means the first success always
     * passes the one-second check.
     */
    Long lastPaySuccessTime = 0l;

    /**
     * A separate handler from the one given to handleIntent here, which is this activity; it only
     * unpacks mini program launch results.
     */
    static IWXAPIEventHandler handler = new IWXAPIEventHandler() {
        @Override
        public void onResp(BaseResp resp) {
            // A mini program launch result, whose extMsg is the app-parameter value.
            if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extra = launchMiniProResp.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
            }
        }

        @Override
        public void onReq(BaseReq req) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // Replaces the API built above, hands the intent over again and registers the app id;
        // WXPay sends through this instance.
        initApi();
        // Defaults to -1 without the extra; only 1 leads to a payment request.
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            OrderPayBean orderPayBean = (OrderPayBean) getIntent().getSerializableExtra("data");

            // Without a bean no request is sent and the activity is not finished.
            if (orderPayBean != null) {
                WXPay(orderPayBean);
            }

        }
    }

    /**
     * Field values pass unchanged from the order bean; the result arrives later through
     * handleIntent and onResp, not from sendReq.
     */
    public void WXPay(OrderPayBean bean) {
        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.packageValue = bean.getPackageX();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.sign = bean.getSign();
        api.sendReq(req);
        finish();
    }


    private void initApi() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent returns the new intent afterwards, but handleIntent is not called here.
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        //支付回调
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // WeChat codes: 0 success, -2 user cancel, -1 error; any other code only finishes.
            if (resp.errCode == 0) {
                //支付成功
                ToastsKt.toast(this, "支付成功");
                // Only the last index matches, so with three listeners only index 2 is notified
                // and an empty list notifies none.
                for (int i = 0; i < PayUtil.INSTANCE.getPayListeners().size(); i++) {
                    if (i == PayUtil.INSTANCE.getPayListeners().size() - 1) {
                        PayListener payListener = PayUtil.INSTANCE.getPayListeners().get(i);
                        // A success within 1000 ms of the previous one returns early and skips
                        // finish(), so the activity stays open.
                        if (System.currentTimeMillis() - lastPaySuccessTime < 1000) {
                            return;
                        }
                        payListener.onPaySuccess();
                        lastPaySuccessTime = System.currentTimeMillis();
                    }
                }
            } else if (resp.errCode == -2) {
                //取消支付
                ToastsKt.toast(this, "取消支付");
                // Same last-listener rule as for success, without a time check.
                for (int i = 0; i < PayUtil.INSTANCE.getPayListeners().size(); i++) {
                    if (i == PayUtil.INSTANCE.getPayListeners().size() - 1) {
                        PayListener payListener = PayUtil.INSTANCE.getPayListeners().get(i);
                        payListener.onPayCancel();
                    }
                }
            } else if (resp.errCode == -1) {
                // Errors only show a toast; no listener is told.
                ToastsKt.toast(this, "支付出现错误!");
            }
        }
        // Reached for every response except a throttled success.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
