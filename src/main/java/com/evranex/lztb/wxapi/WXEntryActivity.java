/*
 * Receives WeChat SDK callbacks and reports their results to Unity. onCreate hands the launching
 * intent to the shared API in MyApplication.sApi, which calls back onReq or onResp on this
 * activity. A successful login response starts two chained HTTP GETs: the auth code is exchanged
 * for a token and openid, and those then fetch the user profile. The token and openid are shared
 * between the two callbacks through fields. Share results go to Unity's GameManager as "1" or "0",
 * and the activity then finishes.
 */
package com.evranex.lztb.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evranex.lztb.MyApplication;
import com.evranex.lztb.wxpay.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Built once when the class loads, so changing Constants afterwards does not change it;
     * getAccessToken appends the code and grant type.
     */
    public static String GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
            + Constants.APP_ID + "&secret="
            + Constants.API_SECRET;

    /**
     * The token and openid are appended in getAccessToken before the profile request.
     */
    public static String GetUnionIDRequest = "https://api.weixin.qq.com/sns/userinfo?access_token=";


    /**
     * Empty until the token reply is parsed; the nested profile callback reads them to build the
     * message for Unity.
     */
    private String accessToken = "";
    private String openID = "";
    private String refreshToken ="";

    /**
     * Rebuilt on every getAccessToken call from the static bases above.
     */
    private String newGetCodeRequest ="";
    private String newGetUnionIDRequest = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the intent and dispatches to onReq or onResp on this handler; MyApplication.sApi
        // must already be set, or this call throws NullPointerException.
        MyApplication.sApi.handleIntent(getIntent(), this);
    }


    /**
     * Creates an API with signature checking on and registers the app id; an empty APP_ID only
     * shows a toast and registration still goes ahead.
     */
    public static IWXAPI initWeiXin(Context context){
        if (TextUtils.isEmpty(Constants.APP_ID)) {
            Toast.makeText(context.getApplicationContext(), "app_id 不能为空", Toast.LENGTH_SHORT).show();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
        return api;
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // No request type has a case, so every incoming request is ignored.
        switch (req.getType()) {
            default:
                break;
        }
    }



    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {

    	Log.e("Unity", "total_fee" + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
				// A failed share is reported to Unity as "0"; any other failed request type just
				// closes.
				if(resp.getType() == 2){ //分享
					UnityPlayer.UnitySendMessage("GameManager","WXShareReqIOSBack","0");
				}
                finish();
                break;
            // default sits before ERR_USER_CANCEL with no break, so any code not listed, such as
            // ERR_UNSUPPORT, runs the cancel branch.
            default:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
				if(resp.getType() == 2){ //分享
					UnityPlayer.UnitySendMessage("GameManager","WXShareReqIOSBack","0");
				}
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
            	Log.e("Unity", "token22" + resp.getType());
				// The activity is not finished here; the HTTP callbacks started by getAccessToken
				// close it later.
				if(resp.getType() == 1){ //登录
					//返回码 成功
					getAccessToken(((SendAuth.Resp)resp).code);
					Log.e("Unity", "token66" + resp.getType());	
				} else if(resp.getType() == 2){ //分享
					UnityPlayer.UnitySendMessage("GameManager","WXShareReqIOSBack","1");
					Log.e("Unity", "token777" + resp.getType());
					finish();
				}
                break;

        }
    }

    //获取Token
    public String getAccessToken(String code) {
    	// For code "abc" this gives the base URL followed by
    	// "&code=abc&grant_type=authorization_code".
    	newGetCodeRequest = GetCodeRequest + "&code="
                + code + "&grant_type=authorization_code";
        new SdkHttpTask(this).doGet(new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
            	Log.e("Unity", "token77");
                if (!TextUtils.isEmpty(response)) {
                    // {"access_token":"ACCESS_TOKEN",
                    // "expires_in":7200,
                    // "refresh_token":"REFRESH_TOKEN",
                    // "openid":"OPENID",
                    // "scope":"SCOPE",
                    // "unionid":"UNIONID"
                    // }
                    try {

                        // getString throws JSONException when a key is missing, for example in a
                        // reply that carries only an error code, and the catch below then closes
                        // the activity.
                        JSONObject jsonObj = new JSONObject(response);
                        accessToken = jsonObj.getString("access_token");
                        refreshToken = jsonObj.getString("refresh_token");
                        openID = jsonObj.getString("openid");
                        Log.e("Unity","openid:"+openID);
                        //获取unionid
                        
                        if(!accessToken.equals("") && !openID.equals(""))
                        {
                        	// The profile request is sent only when both the token and the openid
                        	// are non-empty.
                        	newGetUnionIDRequest = GetUnionIDRequest+accessToken+"&openid="+openID;
                        	new SdkHttpTask(WXEntryActivity.this).doGet(new SdkHttpListener() {
                                @Override
                                public void onResponse(String response) {
                                	Log.e("Unity", "token99" + response);
                                    if (!TextUtils.isEmpty(response)) {
                                        try {
                                            JSONObject jsonObj = new JSONObject(response);
                                            String nickName = jsonObj.getString("nickname");
                                            String sex  = jsonObj.getString("sex");
                                            String city  = jsonObj.getString("city");
                                            String headimgurl = jsonObj.getString("headimgurl");
                                            
                                            // The fields are joined with '&' in a fixed order:
                                            // openid, token, nickname, sex, headimgurl, city. The
                                            // receiver has to split them in that same order.
                                            String unityBackInfo = openID+"&"+accessToken+"&"+nickName+"&"+sex+"&"+headimgurl+"&"+city;
                                            UnityPlayer.UnitySendMessage("GameManager","WXLoginBack",unityBackInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // This sits outside the if, so the activity finishes after the
                                    // profile reply whether it was empty, parsed or failed to
                                    // parse.
                                    finish();
                                }
                                @Override
                                public void onCancelled() {
                                }
                            }, newGetUnionIDRequest);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled() {
            }
        }, newGetCodeRequest);
        // The login result reaches Unity through the callbacks, not through this return value.
        return null;
    }
}
