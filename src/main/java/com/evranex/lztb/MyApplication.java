/*
 * Gets the WeChat API handle from WXEntryActivity.initWeiXin at startup and keeps it in a static
 * field.
 */
package com.evranex.lztb;

import android.app.Application;

import com.evranex.lztb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class MyApplication extends Application {

    public static IWXAPI sApi;

    @Override
    public void onCreate() {
        super.onCreate();
        sApi = WXEntryActivity.initWeiXin(this);
    }
}
