/*
 * Robolectric tests that call SysShareManager.shareToWeiXinFriend from a WebViewActivity and check
 * what reaches WeChat: the share intent, and the poster it points at, read back through the
 * intent's content uri. setUp starts the local server on port 80, clears FileProvider's cached
 * roots and then builds the activity. The two poster tests find the intent through sharedPoster
 * and sample fixed regions of the 750×1334 poster: the avatar or logo colour, a QR code decoded
 * with ZXing, and dark pixels where text should be. The third test checks that a bad channel or
 * template starts nothing and writes no file.
 */
package com.renvivan.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvivan.common.activity.WebViewActivity;
import com.renvivan.test.TestHost;
import com.renvivan.xfty.R;
import com.torvoro.baselibrary.remote.LoaderUser;
import com.torvoro.baselibrary.remote.bean.UserBean;
import com.torvoro.baselibrary.utils.PrefUtil;
import com.torvoro.baselibrary.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SysShareManagerTest {

    /**
     * The QR check decodes the poster and compares the text with this exact string, so any change
     * here must also be a valid QR payload.
     */
    private static final String SHARE_URL = "http://test.sample-host.example/share?code=invite";

    private WebViewActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        // Robolectric gives each test its own cache folder, but FileProvider keeps the roots it read first
        // for the whole JVM: forget them so the share uri is made for this test's folder.
        Field roots = TestHost.field(FileProvider.class, "sCache");
        ((Map<?, ?>) roots.get(null)).clear();
        // The activity is built only after the roots are cleared, so the first FileProvider lookup
        // reads this test's cache folder.
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    @Test
    public void friendSharePostsPosterWithAvatarIdAndQrToWeChat() throws Exception {
        // The code gets a nanoTime suffix so no two runs in one JVM send the same code;
        // bindWeChatUser fails with "bind" if no user arrives within 30 s.
        UserBean user = bindWeChatUser("share-" + System.nanoTime());
        // The user id is not among shareToWeiXinFriend's arguments; it is put in prefs before the
        // share, and the check at the end expects it drawn on the poster.
        PrefUtil.putData(PrefUtil.USERID, user.getUserId());
        int avatarColor;
        try (InputStream in = new URL(user.getHeadImgUrl()).openStream()) {
            // The avatar's pixel at (32, 32) becomes the expected colour, which the poster must
            // show at (100, 1150) within assertClose's tolerance.
            avatarColor = BitmapFactory.decodeStream(in).getPixel(32, 32);
        }

        SysShareManager.getInstance().shareToWeiXinFriend(activity, SysShareManager.SHARE_CHANNEL_WX,
                user.getHeadImgUrl(), "小游戏玩家甲", "share_template.png", SHARE_URL, R.mipmap.icon_logo);

        // The WX channel is expected to open ShareImgUI and write share_1.png; the moment test
        // below expects ShareToTimeLineUI and share_0.png.
        Bitmap poster = sharedPoster("com.tencent.mm.ui.tools.ShareImgUI", "share_1.png");
        assertClose(avatarColor, poster.getPixel(100, 1150));
        assertEquals(SHARE_URL, readQr(poster));
        // The text regions are only checked for at least one dark pixel; the characters themselves
        // are not read.
        assertTrue("user id drawn", hasDark(poster, 235, 985, 200, 40));
        assertTrue("nickname drawn", hasDark(poster, 278, 1095, 200, 35));
    }

    @Test
    public void momentShareFallsBackToLogoWhenAvatarFails() throws Exception {
        // This avatar url is expected to fail to load, so the poster must show the logo resource
        // at the avatar's spot instead.
        SysShareManager.getInstance().shareToWeiXinFriend(activity, SysShareManager.SHARE_CHANNEL_MOMENT,
                "http://test.sample-host.example/avatar/nobody.png", "玩家", "share_template.png", SHARE_URL,
                R.mipmap.icon_logo);

        Bitmap poster = sharedPoster("com.tencent.mm.ui.tools.ShareToTimeLineUI", "share_0.png");
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_logo);
        assertClose(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), poster.getPixel(100, 1150));
    }

    @Test
    public void unknownChannelOrMissingTemplateSharesNothing() {
        // "qq" matches neither channel constant, and the second call names a template that does
        // not exist; neither call may share.
        SysShareManager.getInstance().shareToWeiXinFriend(activity, "qq", "", "玩家", "share_template.png",
                SHARE_URL, R.mipmap.icon_logo);
        SysShareManager.getInstance().shareToWeiXinFriend(activity, SysShareManager.SHARE_CHANNEL_WX, "", "玩家",
                "no_such_template.png", SHARE_URL, R.mipmap.icon_logo);
        // Idling 300 ms lets any background work run far enough to start an activity or write a
        // file before the absence checks.
        TestHost.idleFor(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // share_1.png is the WX channel's file name, so its absence shows the second call wrote no
        // poster.
        assertFalse(new File(UIUtils.getExternalCacheDir(), "sharePic/share_1.png").exists());
    }

    /** Waits for the share intent, checks it and returns the poster read back through its content uri. */
    private Bitmap sharedPoster(String shareActivity, String fileName) throws Exception {
        // The reference is needed because the lambda must keep what it found:
        // getNextStartedActivity removes the intent from the queue, so polling it again would
        // return null.
        AtomicReference<Intent> sent = new AtomicReference<>();
        assertTrue("share intent", TestHost.idleUntil(() -> {
            if (sent.get() == null) sent.set(shadowOf(activity).getNextStartedActivity());
            return sent.get() != null;
        }, 30_000));
        Intent intent = sent.get();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        assertEquals(shareActivity, intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        // The stream must be a content uri under the app's FileProvider authority, so the
        // receiving app reads it without file access.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.renvivan.xfty.AppFileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("sharePic/" + fileName));
        // The poster file is checked on disk as well as through the uri, to prove it was written
        // before the intent went out.
        assertTrue(new File(UIUtils.getExternalCacheDir(), "sharePic/" + fileName).length() > 0);
        Bitmap poster;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            poster = BitmapFactory.decodeStream(in);
        }
        assertNotNull(poster);
        // All pixel coordinates in these tests assume this 750×1334 size; a different template
        // size would move every region.
        assertEquals(750, poster.getWidth());
        assertEquals(1334, poster.getHeight());
        return poster;
    }

    private static UserBean bindWeChatUser(String code) {
        AtomicReference<UserBean> user = new AtomicReference<>();
        // Errors are only printed, so a failed bind shows up as the 30 s wait below timing out.
        LoaderUser.getInstance().bindWechatLang(code).subscribe(user::set, Throwable::printStackTrace);
        assertTrue("bind", TestHost.idleUntil(() -> user.get() != null, 30_000));
        return user.get();
    }

    private static String readQr(Bitmap poster) throws Exception {
        // The window covers x 480–699 and y 1034–1253, inside the 750×1334 poster, and is where
        // the QR code is expected.
        int x = 480, y = 1034, w = 220, h = 220;
        int[] pixels = new int[w * h];
        poster.getPixels(pixels, 0, w, x, y, w, h);
        // QRCodeReader throws if no code is found in the window, which fails the test instead of
        // returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    private static boolean hasDark(Bitmap bitmap, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                int c = bitmap.getPixel(i, j);
                // A pixel counts as dark when its RGB sum is under 150, e.g. (40, 40, 40) gives
                // 120; the scan stops at the first dark pixel.
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 150) return true;
            }
        }
        return false;
    }

    private static void assertClose(int expected, int actual) {
        // The distance adds the absolute differences of the three channels and ignores alpha. For
        // example, an error of 10 in every channel gives 30, which fails because the bound is
        // strict.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("colour %08x, expected %08x", actual, expected), d < 30);
    }
}
