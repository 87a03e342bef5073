/*
 * Static WeChat app credentials read by WXEntryActivity, plus merchant settings and an entry flag.
 */
package com.evranex.lztb.wxpay;

public class Constants {
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	//商户号
	public static String MCH_ID = "";
	//API密钥，在商户平台设置
	public static String API_KEY = "";

	public static String API_SECRET = "YOUR_WECHAT_APP_SECRET";

    //入口
    public static int isEnter = 0;
}
