/*
 * Robolectric tests for the storage pie chart. The card size and free space are faked through
 * StatFs, and the static app-path list is replaced with three entries. Two of those apps are
 * installed, and folder sizes are saved as FileBean rows. Each test then reads the slices, either
 * from the activity's chart or straight from SDCardPresenter's callback. It checks which folders
 * get a named slice and the sizes of the free, system and other slices.
 */
package com.talnovex.CleanSpirit.module.sdcardChart;

import static org.junit.Assert.*;
import static com.talnovex.CleanSpirit.module.memoryClean.Apps.waitFor;

import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.model.bean.APPPath;
import com.talnovex.CleanSpirit.module.memoryClean.Apps;
import com.talnovex.CleanSpirit.module.sdcardChart.bean.SpaceBean;
import com.talnovex.CleanSpirit.module.sdcardChart.presenter.SDCardPresenter;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDCardActivityTest {
    /**
     * With sizes in KB, folder(..., 30) stores 30 × 1024 = 30720.
     */
    private static final long MB = 1024; // FileBean sizes are in KB
    private List<APPPath> mSavedAppPaths;
    private String mRoot;

    @Before
    public void setUp() {
        // The list is static and shared, so the replaced list is restored after each test.
        mSavedAppPaths = SDCardUtils.appPathList;
        mRoot = SDCardUtils.getSDCardPath();
        // 100 MB card (4096-byte blocks), 20 MB free
        ShadowStatFs.registerStats(mRoot, 25600, 5120, 5120);
        // Each entry gives a folder name, comma-separated packages, app names and a description,
        // in that order.
        SDCardUtils.appPathList = new ArrayList<>(Arrays.asList(
                new APPPath("Foo", "com.foo.app,com.foo.lite", "Foo,FooLite", "Foo缓存"),
                new APPPath("Baz", "com.baz.app", "Baz", "Baz缓存"),
                new APPPath("Small", "com.small", "Small", "Small缓存")));
        // Only com.foo.lite and com.small are installed; com.foo.app and com.baz.app are not.
        Apps.install("com.foo.lite", "FooLite", false, false);
        Apps.install("com.small", "Small", false, false);
    }

    @After
    public void tearDown() {
        SDCardUtils.appPathList = mSavedAppPaths;
    }

    private void folder(String relPath, String parent, long sizeMb) {
        // The parent is stored with each row; top-level folders have the root as their parent.
        CacheDatabase.getLiteOrm().save(new FileBean(mRoot + "/" + relPath, parent, sizeMb * MB));
    }

    @Test
    public void chartShowsTheSlicesOfTheCard() throws Exception {
        folder("Foo", mRoot, 30);
        folder("tencent", mRoot, 25);
        // The two tencent subfolders become their own slices, and the remaining 5 MB of tencent
        // goes to other.
        folder("tencent/MicroMsg", mRoot + "/tencent", 15);
        folder("tencent/MobileQQ", mRoot + "/tencent", 5);
        folder("Docs", mRoot, 10);

        final SDCardActivity activity = Robolectric.setupActivity(SDCardActivity.class);
        final FrameLayout container = activity.findViewById(R.id.chartContainer);
        // The chart is added to the container only after the slices are worked out off the main
        // thread.
        waitFor(() -> container.getChildCount() > 0);

        PieChart chart = (PieChart) container.getChildAt(0);
        PieData data = chart.getData();
        // used 80 MB: top folders 65, system 15; other = 80 - 15 - (30 + 15 + 5) = 15
        assertEquals(Arrays.asList("空闲", "FooLite", "系统", "微信", "QQ", "其他"), data.getXVals());
        // Values are MB of a 100 MB card, so each value also equals its percentage.
        float[] expected = {20, 30, 15, 15, 5, 15};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], data.getDataSet().getYVals().get(i).getVal(), 0.01f);
        }
        // FooLite at index 1 is 30 MB of 100 MB.
        assertEquals("30.0 %", chart.getFormattedValue(1));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    /** A removable card at /storage/0A1B-2C3D beside the primary storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowCardContext extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Keeps the primary directory and adds a second one whose storage root is the card.
            return new File[]{super.getExternalFilesDirs(type)[0], new File("/storage/0A1B-2C3D/Android/data/x/files")};
        }
    }

    @Test
    @Config(shadows = ShadowCardContext.class)
    public void foldersOnTheExternalCardAreNamedToo() throws Exception {
        String card = "/storage/0A1B-2C3D";
        // The folder is on the card, with the card root as its parent.
        CacheDatabase.getLiteOrm().save(new FileBean(card + "/Foo", card, 6 * MB));

        final List<SpaceBean> slices = new ArrayList<>();
        // The presenter hands the finished slice list to the callback, which copies it into
        // slices.
        new SDCardPresenter(slices::addAll).getSDCardRadio(RuntimeEnvironment.getApplication());
        waitFor(() -> !slices.isEmpty());
        // Index 0 is the free slice, so index 1 is the first named folder.
        assertEquals("FooLite", slices.get(1).getName());
    }

    @Test
    public void foldersNeedMoreThanThreePercentAndAName() throws Exception {
        // Used space is 80 MB and the top folders total 18, so system is 80 − 18 = 62.
        folder("Small", mRoot, 3);   // installed app, but exactly 3 %
        folder("Baz", mRoot, 4);     // app not installed: its description
        folder("Docs", mRoot, 5);    // no app owns it
        folder("Foo", mRoot, 6);     // the installed one of two packages

        final List<SpaceBean> slices = new ArrayList<>();
        new SDCardPresenter(slices::addAll).getSDCardRadio(RuntimeEnvironment.getApplication());
        waitFor(() -> !slices.isEmpty());

        List<String> names = new ArrayList<>();
        for (SpaceBean bean : slices) {
            names.add(bean.getName());
        }
        assertEquals(Arrays.asList("空闲", "Baz缓存", "FooLite", "系统", "其他"), names);
        // Other is 80 − 62 (system) − 10 (Baz 4 + Foo 6) = 8, which is Small and Docs.
        assertEquals(8f, slices.get(4).getPercentage(), 0.01f); // 3 % + 5 % not drawn on their own
        assertTrue(slices.get(3).getPercentage() > 60);
        // After sorting, system at 62 comes first and Baz at 4 comes last.
        Collections.sort(slices); // largest first
        assertEquals("系统", slices.get(0).getName());
        assertEquals("Baz缓存", slices.get(4).getName());
    }
}
