// Stand-in for the WeChat SDK. WeChat's answer comes in the intent's extras:
// "type" (1 a login, 2 a share), "errCode", and for a login "code".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            // Always calls onResp, where the SDK rejects intents not from WeChat.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                SendAuth.Resp login = new SendAuth.Resp();
                login.code = intent.getStringExtra("code");
                BaseResp resp = intent.getIntExtra("type", 2) == 1 ? login : new BaseResp() {
                    public int getType() {
                        return 2;
                    }
                };
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
