/*
 * Activity that receives WeChat callbacks, with all handling inherited from WXCallbackActivity.
 */
package com.lanviren.user.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
