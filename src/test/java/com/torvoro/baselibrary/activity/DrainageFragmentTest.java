/*
 * Robolectric tests that place DrainageFragment in a bare FragmentActivity and read its recycler
 * rows. The shadow package manager decides which promoted package counts as installed. rows()
 * sorts the laid-out rows by their status button text, and both tests wait for four rows to
 * appear. The first test expects one installed row and three not installed, checks that tapping
 * the installed row launches its launcher activity and that a not-installed row starts nothing.
 * The second test checks that the installed row takes its label and icon from that package's
 * ApplicationInfo.
 */
package com.torvoro.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivan.test.TestHost;
import com.torvoro.baselibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrainageFragmentTest {

    @Test
    public void promotedAppsShowInstalledStateAndAnInstalledOneLaunches() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager packages = shadowOf(pm);
        PackageInfo ascd = new PackageInfo();
        ascd.packageName = "com.renvivan.ascd";
        // Installing the package is not enough for a launch: it also needs an activity with a
        // MAIN/LAUNCHER filter, which the next lines add, so a launch-intent lookup resolves to
        // main.
        packages.installPackage(ascd);
        ComponentName main = new ComponentName("com.renvivan.ascd", "com.renvivan.ascd.MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's views can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DrainageFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.dra_recycler);
        // The rows are only counted after the main looper has run long enough for the list to lay
        // out all four children.
        assertTrue(TestHost.idleUntil(() -> list.getChildCount() == 4, 10000));
        List<View> tryNow = rows(list, "立即体验");
        List<View> download = rows(list, "立即下载");
        // With only com.renvivan.ascd installed, exactly one row must have the try-now status and
        // the other three the download status.
        assertEquals(1, tryNow.size());
        assertEquals(3, download.size());

        // A promoted app that is not installed has no launcher: the tap starts nothing.
        download.get(0).performClick();
        // The not-installed row must start no activity at all, not even a store or browser intent.
        assertNull(shadowOf(host).getNextStartedActivity());
        tryNow.get(0).performClick();
        Intent launched = shadowOf(host).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
    }

    /** The rows whose status button reads the given text. */
    private static List<View> rows(RecyclerView list, String status) {
        List<View> rows = new ArrayList<>();
        // Only attached children are scanned, so rows scrolled out of view would be missed; the
        // wait for four children covers that here.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the characters whatever the CharSequence type of the button's
            // text.
            if (status.contentEquals(((TextView) row.findViewById(R.id.item_dra_statue)).getText())) rows.add(row);
        }
        return rows;
    }

    @Test
    public void anInstalledAppsRowShowsItsOwnLabelAndIcon() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo ascd = new PackageInfo();
        ascd.packageName = "com.renvivan.ascd";
        ascd.applicationInfo = new ApplicationInfo();
        ascd.applicationInfo.packageName = ascd.packageName;
        // ApplicationInfo.loadLabel returns nonLocalizedLabel when it is set, so the row's name
        // needs no resources from that package.
        ascd.applicationInfo.nonLocalizedLabel = "爱上层叠";
        ascd.applicationInfo.icon = 0x7f0f0001; // an id in that package's resources
        shadowOf(pm).installPackage(ascd);
        Drawable icon = new ColorDrawable(Color.RED);
        // The icon id of that package is mapped to this exact drawable, so the row's icon can be
        // checked by identity with assertSame.
        shadowOf(pm).addDrawableResolution(ascd.packageName, ascd.applicationInfo.icon, icon);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DrainageFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.dra_recycler);
        assertTrue(TestHost.idleUntil(() -> list.getChildCount() == 4, 10000));
        // get(0) throws if no row has the try-now status, which would mean the installed package
        // was not recognised.
        View row = rows(list, "立即体验").get(0);
        assertEquals("爱上层叠", ((TextView) row.findViewById(R.id.item_dra_name)).getText().toString());
        assertSame(icon, ((ImageView) row.findViewById(R.id.item_dra_icon)).getDrawable());
    }
}
