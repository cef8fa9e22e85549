/*
 * Drives the app under Robolectric from its launcher entry through at most ten of its own
 * activities, using native graphics so that drawing yields real pixels. start() prepares the host
 * through TestHost, builds each activity from the intent the one before it started, and advances
 * the main looper before handing the activity to show(). show() collects the root views owned by
 * that activity from WindowManagerGlobal, draws them into one bitmap, writes the PNG and passes
 * each root to printTexts. Intents for other packages are skipped, so only the app's own screens
 * are built.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.renvivan.common.activity.WelcomeActivity;
import com.renvivan.test.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): plays the host's part only. Starts the server stand-in, grants the runtime permissions,
 * starts WelcomeActivity from the launcher intent, runs the main looper, starts each activity the app asks for,
 * and saves each screen to target/screens/&lt;Activity&gt;.png with its visible texts printed.
 * Run only when named: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The server and the permissions come first because setup() already runs the create, start
        // and resume callbacks, where the first screen can reach them.
        TestHost.startServer();
        TestHost.grantPermissions();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // The cap of 10 ends the walk even if screens keep starting each other in a cycle. A null
        // intent ends it when the last screen started nothing of the app's own.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            // Every intent reaching this line has a component: the first sets one, and isOwn
            // rejects any without one.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Moves the looper clock on 5000 ms, so work posted with delays up to 5 s has run
            // before the screen is captured.
            TestHost.idleFor(5000);
            show(activity);
            // Started intents are handed out one at a time in order. The loop drops foreign ones,
            // so the first own intent wins and any later ones are never visited.
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && !isOwn(intent)) intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static boolean isOwn(Intent intent) {
        return intent.getComponent() != null
                && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Draws the activity's window and the windows above it (dialogs), saves the PNG and prints the texts. */
    private static void show(Activity activity) throws Exception {
        // The decor view's laid-out size sets the bitmap size. With a zero width or height,
        // createBitmap throws.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        System.out.println("== " + activity.getClass().getSimpleName());
        List<View> roots = new ArrayList<>(List.of(decor));
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // A dialog's view context can be a wrapper around the activity. Unwrapping until an
            // Activity or a non-wrapper context shows which activity owns the window.
            Context owner = root.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            // The root != decor test keeps the activity's own window from being added twice.
            if (owner == activity && root != decor) roots.add(root);
        }
        for (View root : roots) {
            if (!root.isShown()) continue;
            // Dims everything drawn so far with 0x99 alpha black, 153/255 = 60 %, before the
            // dialog goes on top.
            if (root != decor) canvas.drawColor(0x99000000);
            // save and restore keep one root's translation from adding to the next.
            canvas.save();
            // Centres each root on the decor, for example decor 480x800 and dialog 400x300 give
            // translate(40, 250); for the decor itself the offset is 0.
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
            printTexts(root);
        }
        // The path is relative to the working directory the test runs in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
