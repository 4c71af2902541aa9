/*
 * Robolectric tests for the screen that lists apps by package. Each test installs fake packages,
 * launches BackApp7Activity, waits for its loading view to go and reads the package names from its
 * list. start() also makes a fake launcher answer the home intent; startWithoutHome() leaves that
 * out. The tests check which apps are left out of the list. They also check that a clean tap opens
 * the details page, drops the row at once and leads to the force-stop guide, and that the icon is
 * saved to the files directory.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import static com.talnovex.CleanSpirit.module.memoryClean.Apps.install;
import static com.talnovex.CleanSpirit.module.memoryClean.Apps.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackApp7Bean;
import com.talnovex.CleanSpirit.module.memoryClean.guide.MemoryCleanGuideActivity;
import com.talnovex.CleanSpirit.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BackApp7ActivityTest {
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by startWithoutHome(), so tests read it only after a start call.
     */
    private ListView mList;

    private String start() throws Exception {
        // com.home is installed and also resolves ACTION_MAIN with CATEGORY_HOME, so no expected
        // list contains it.
        install("com.home", "桌面", false, false);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.home";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        return startWithoutHome();
    }

    private String startWithoutHome() throws Exception {
        BackApp7Activity activity = Robolectric.setupActivity(BackApp7Activity.class);
        mList = activity.findViewById(R.id.listView);
        // Loading runs off the main thread; the list is read once the loading view is GONE, or
        // after waitFor gives up at 10 s.
        waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // A TreeSet sorts and de-duplicates, so the result reads like [com.sys.camera, com.user]
        // whatever the adapter order.
        TreeSet<String> packages = new TreeSet<>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            packages.add(((BackApp7Bean) mList.getAdapter().getItem(i)).getPackageName());
        }
        return packages.toString();
    }

    @Test
    public void cleanOpensTheDetailsPageAndDropsTheRow() throws Exception {
        install("com.user", "用户应用", false, false);
        // An 8x8 bitmap as icon, so there is something to write to com.user.png.
        shadowOf(mApp.getPackageManager()).setUnbadgedApplicationIcon("com.user",
                new BitmapDrawable(mApp.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals("[com.user]", start());
        File icon = new File(mApp.getFilesDir(), "com.user.png");
        // The icon is written asynchronously, so the test waits for the file.
        waitFor(icon::exists);
        assertTrue(icon.exists());

        // The row count is already 0 right after the click, before any return from the details
        // page.
        mList.getAdapter().getView(0, null, mList).findViewById(R.id.clean_btn).performClick();
        assertEquals("com.user", Apps.nextDetails());
        assertEquals(0, mList.getAdapter().getCount());
        // the force-stop guide follows until the user is done with it
        Intent guide = Apps.awaitStarted();
        // The guide is built from the intent the screen started; its OK button must store guide_ok
        // as true.
        Robolectric.buildActivity(MemoryCleanGuideActivity.class, guide).setup().get()
                .findViewById(R.id.guide_ok_btn).performClick();
        assertEquals(true, SPUtils.get(mApp, "guide_ok", false));
    }

    /**
     * Makes com.ime the only input method the InputMethodManager reports, so the tests can check
     * that it is not listed.
     */
    private void inputMethod() {
        install("com.ime", "输入法", false, false);
        ResolveInfo ime = new ResolveInfo();
        ime.serviceInfo = new ServiceInfo();
        ime.serviceInfo.packageName = "com.ime";
        ime.serviceInfo.name = "com.ime.Ime";
        shadowOf((InputMethodManager) mApp.getSystemService(Context.INPUT_METHOD_SERVICE)).setInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(ime, false, null, null, 0, false)));
    }

    @Test
    public void listsUserAppsWithoutLaunchersInputMethodsAndSystemParts() throws Exception {
        install("com.user", "User", false, false);
        inputMethod();
        install("com.sys.camera", "相机", true, false);      // kept: system with a Chinese label
        install("com.sys.english", "Camera", true, false);
        install("com.android.sys", "设置", true, false);
        install("com.sys.android", "Android系统", true, false);
        install("com.sys.part", "系统组件", true, false);
        install("com.sys.service", "电话服务", true, false);
        // Of the six system apps only com.sys.camera is expected. The others have an English
        // label, a com.android package, or labels holding Android, 组件 or 服务. com.ime and the
        // launcher are dropped too.
        assertEquals("[com.sys.camera, com.user]", start());
    }

    @Test
    public void opensWithoutAHomeScreenAndSkipsTheInputMethod() throws Exception {
        install("com.user", "User", false, false);
        inputMethod();
        // With no launcher registered, the screen must still load and still leave out com.ime.
        assertEquals("[com.user]", startWithoutHome());
    }
}
