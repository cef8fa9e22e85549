/*
 * Tests that feed WeChat login answers into WXEntryActivity the way WeChat would, by calling the
 * OpenSDK's MMessageActV2.send from a context that reports WeChat's package. Each test then checks
 * what the bind left in prefs and how many GameActivity starts were asked for. setUp starts the
 * server, grants permissions, wipes the stored user and routes a fresh WelcomeActivity to its
 * login screen, so every test begins from a first install. gameStarts drains the started-activity
 * queue into a running count held in a field, so later calls add only new starts. The cases are a
 * normal bind, a repeated code, error answers, a 401 refusal, the next start with a stored user,
 * and an extra registered handler.
 */
package com.renvivan.xfty.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.test.TestHost;
import com.renvivan.xfty.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torvoro.baselibrary.base.appdatas.AppInfo;
import com.torvoro.baselibrary.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zenbevio.java.GameActivity;

/** WeChat's answer through WXEntryActivity, the bind, and the next start. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private Application app;
    private WelcomeActivity welcome;
    private int gameStarts;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        TestHost.grantPermissions();
        app = RuntimeEnvironment.getApplication();
        // The stored token, WeChat name, image, user id and toast from an earlier test would
        // otherwise make the app skip the login path under test.
        TestHost.freshInstall();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome flow's routing, as the presenter calls it: the login screen, which registers with WXEntryActivity.
        welcome.goToMainActivity();
        // Idling runs the work that goToMainActivity posted, so the login screen exists before any
        // answer is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer to the login request, as the OpenSDK's own sender (MMessageActV2) builds it in WeChat. */
    private void wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The state is built from the app's own package, e.g. a package "a.b" gives
        // "a.b.wx.login".
        resp.state = app.getPackageName() + ".wx.login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Only the reported package is changed, so the send appears to come from WeChat while
        // everything else uses the app context.
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // The send only asks to start an activity; Robolectric records it instead of running it,
        // so the test builds WXEntryActivity from that intent itself.
        assertTrue(MMessageActV2.send(wechat, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // WXEntryActivity must finish as soon as it has passed the answer on; it shows nothing of
        // its own.
        assertTrue(entry.isFinishing());
    }

    /** Counts the GameActivity starts asked for so far (Robolectric keeps one list for the whole app). */
    private int gameStarts() {
        // Intents for other activities are taken from the queue without being counted.
        for (Intent next; (next = shadowOf(welcome).getNextStartedActivity()) != null; )
            if (next.getComponent().getClassName().equals(GameActivity.class.getName())) gameStarts++;
        return gameStarts;
    }

    @Test
    public void codeBindsUserAndStartsGame() {
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-" + System.nanoTime());
        assertTrue(TestHost.idleUntil(() -> gameStarts() == 1, 20000));
        assertFalse(PrefUtil.get(PrefUtil.ACCESSTOKEN, "").isEmpty());
        assertTrue(PrefUtil.getLong(PrefUtil.USERID) > 0);
        // The name prefix and the avatar url pattern are what the server returns for a bound
        // WeChat user; they prove the bind filled prefs from the answer.
        assertTrue(PrefUtil.get(PrefUtil.WECHAT_NAME, "").startsWith("微信用户"));
        assertTrue(PrefUtil.get(PrefUtil.WECHAT_IMAGE, "").matches("http://.+/avatar/wx\\w+\\.png"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void sameCodeTwiceBindsOnce() {
        String code = "code-" + System.nanoTime();
        wechatAnswers(BaseResp.ErrCode.ERR_OK, code);
        wechatAnswers(BaseResp.ErrCode.ERR_OK, code);
        assertTrue(TestHost.idleUntil(() -> gameStarts() == 1, 20000));
        // The extra 2 s gives a late second bind time to start the game again; the count must
        // still be 1.
        TestHost.idleFor(2000);
        assertEquals(1, gameStarts());
    }

    @Test
    public void errorAnswersGoOnWithEmptyCodeAndRegisterOnce() {
        // Cancel and denial both arrive with a null code, yet the flow still goes on to register
        // and start the game exactly once.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertTrue(TestHost.idleUntil(() -> gameStarts() == 1, 20000));
        assertFalse(PrefUtil.get(PrefUtil.ACCESSTOKEN, "").isEmpty());
        // The default "x" tells an empty stored name apart from a name that was never written.
        assertEquals("", PrefUtil.get(PrefUtil.WECHAT_NAME, "x"));
        TestHost.idleFor(2000);
        assertEquals(1, gameStarts());
    }

    @Test
    public void bindRefusedWith401ForgetsTokenAndToasts() {
        // The token exists only in prefs, not in AppInfo, so the bind request carries it from
        // there; the server refuses it with 401.
        PrefUtil.putData(PrefUtil.ACCESSTOKEN, "0badc0de0badc0de0badc0de0badc0de");
        AppInfo.accessToken = null;
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-" + System.nanoTime());
        assertTrue(TestHost.idleUntil(() -> "当前网络请求失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The refused token must be cleared to empty, and the game must not start.
        assertEquals("", PrefUtil.get(PrefUtil.ACCESSTOKEN, ""));
        assertEquals(0, gameStarts());
    }

    @Test
    public void nextStartWithTokenAndNameGoesStraightToGame() {
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-" + System.nanoTime());
        assertTrue(TestHost.idleUntil(() -> gameStarts() == 1, 20000));
        assertFalse(PrefUtil.get(PrefUtil.WECHAT_NAME, "").isEmpty());

        // The count carries over from the first start, so reaching 2 below means this new
        // WelcomeActivity started the game once.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The latest dialog is the one this WelcomeActivity shows on start; its tv_pass_yes button
        // is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pass_yes).performClick();
        assertTrue(TestHost.idleUntil(() -> gameStarts() == 2, 60000));
        // No LoginFragment may be added when a token and a name are already stored.
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void answerReachesEveryRegisteredHandlerClass() {
        // A one-element array lets the anonymous handler hand the answer back to the test.
        BaseResp[] heard = new BaseResp[1];
        WXEntryActivity.addCallBack(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                heard[0] = resp;
            }
        });
        try {
            wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-" + System.nanoTime());
            assertTrue(TestHost.idleUntil(() -> gameStarts() == 1, 20000));
            assertEquals(BaseResp.ErrCode.ERR_OK, heard[0].errCode);
        } finally {
            // This runs in finally, so it happens even when an assertion above fails.
            WXEntryActivity.removeWechat();
        }
    }
}
