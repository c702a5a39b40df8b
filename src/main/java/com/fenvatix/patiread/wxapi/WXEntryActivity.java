/*
 * Intercepts WeChat callback responses: for type 19 the extra message is read from the
 * mini-program launch response, and every other type goes to the inherited Umeng callback
 * handling.
 */
package com.fenvatix.patiread.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @ClassName: WXEntryActivity
 * @Description: 微信回调
 */
public class WXEntryActivity extends WXCallbackActivity {

    public static final String TAG = "com.fenvatix.familyeducation.wxapi.WXEntryActivity";

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == 19 ) { // 19 ： 获取小程序消息
            String extInfo = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
        } else {
            super.onResp(baseResp);
        }
    }

}
