/*
 * Robolectric tests of WXEntryActivity: each case builds the activity with intent extras that the
 * stub WXAPIFactory turns into a WeChat answer. The helper then waits for that answer's HTTP tasks
 * to finish. Each test checks whether the activity finished and which messages reached the game,
 * read back from the UnityPlayer stub's log. The login test points the activity's static request
 * URLs at a local WeChatApiServer.
 */
package com.evranex.lztb.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.evranex.lztb.MyApplication;
import com.evranex.lztb.wxpay.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import wechatapi.WeChatApiServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Counts the tasks that AsyncTask's shared pool has already completed and waits for requests
     * more. It polls up to 400 times at 25 ms, about 10 s, idling the main looper each round so
     * that onPostExecute callbacks run.
     */
    private static boolean answer(int type, int errCode, String code, int requests) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // For example, with 3 tasks already done and requests 2, the loop stops once the count
        // reaches 5.
        long done = pool.getCompletedTaskCount() + requests;
        Intent intent = new Intent().putExtra("type", type).putExtra("errCode", errCode).putExtra("code", code);
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        for (int i = 0; i < 400 && pool.getCompletedTaskCount() < done; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A task can complete after the loop's last idle, so one more idle delivers its
        // onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.isFinishing();
    }

    private static String game() {
        // Ends each message with ";" so the whole sequence compares as one string; two messages
        // give "A;B;".
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(log -> log.msg + ";").reduce("", String::concat);
    }

    @Test
    public void startRegistersAndShowsAnEmptyAppId() {
        assertTrue(MyApplication.sApi != null && RuntimeEnvironment.getApplication() instanceof MyApplication);
        String appId = Constants.APP_ID;
        // APP_ID is restored before the assertion, so a failing check cannot leave it empty for
        // later tests.
        Constants.APP_ID = "";
        WXEntryActivity.initWeiXin(RuntimeEnvironment.getApplication());
        Constants.APP_ID = appId;
        assertEquals("app_id 不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAnswersReachTheGame() throws InterruptedException {
        // Type 2 is a share and makes no HTTP call. ERR_OK must send 1, while cancel (-2) and send
        // failure (-3) both send 0.
        assertTrue(answer(2, 0, null, 0) && answer(2, -2, null, 0) && answer(2, -3, null, 0));
        assertEquals("GameManager.WXShareReqIOSBack(1);GameManager.WXShareReqIOSBack(0);GameManager.WXShareReqIOSBack(0);", game());
    }

    @Test
    public void refusedLoginTellsTheGameNothing() throws InterruptedException {
        // -4 is ERR_AUTH_DENIED; the activity must still finish.
        assertTrue(answer(1, -4, null, 0));
        assertEquals("", game());
    }

    @Test
    public void loginSendsTheProfileAndAnUnissuedCodeNothing() throws Exception {
        WeChatApiServer server = new WeChatApiServer();
        WXEntryActivity.GetCodeRequest = server.url() + "/sns/oauth2/access_token?appid=" + Constants.APP_ID
                + "&secret=" + Constants.API_SECRET;
        WXEntryActivity.GetUnionIDRequest = server.url() + "/sns/userinfo?access_token=";
        server.addAccount("code-1", "open-1", "Lin", 2, "Chengdu", "http://img/1");
        // code-2 was never added, so the token exchange gets error JSON after one request and the
        // game gets nothing.
        assertTrue(answer(1, 0, "code-2", 1) && game().isEmpty());
        // A login takes two requests: code for token, then token for profile.
        assertTrue(answer(1, 0, "code-1", 2));
        server.stop();
        // The field between openid and nickname is only required to be non-empty; the profile then
        // follows as nickname, sex, headimgurl, city.
        assertTrue(game().matches("GameManager.WXLoginBack\\(open-1&.+&Lin&2&http://img/1&Chengdu\\);"));
    }
}
