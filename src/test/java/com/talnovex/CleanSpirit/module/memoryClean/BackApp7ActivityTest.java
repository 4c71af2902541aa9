package com.talnovex.CleanSpirit.module.memoryClean;

import static com.talnovex.CleanSpirit.module.memoryClean.Apps.install;
import static com.talnovex.CleanSpirit.module.memoryClean.Apps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackApp7Bean;
import com.talnovex.CleanSpirit.module.memoryClean.guide.MemoryCleanGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackApp7ActivityTest {
    private BackApp7Activity mActivity;
    private ListView mListView;

    @Before
    public void setUp() {
        // a launcher is always there
        install("com.home", "桌面", false, false);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.home";
        home.activityInfo.name = "com.home.Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private void start() throws Exception {
        mActivity = Robolectric.setupActivity(BackApp7Activity.class);
        mListView = mActivity.findViewById(R.id.listView);
        waitFor(() -> mActivity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    private List<String> packages() {
        List<String> list = new ArrayList<>();
        ListAdapter adapter = mListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(((BackApp7Bean) adapter.getItem(i)).getPackageName());
        }
        Collections.sort(list);
        return list;
    }

    @Test
    public void cleanOpensTheDetailsPageAndDropsTheRow() throws Exception {
        install("com.user", "用户应用", false, false);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setUnbadgedApplicationIcon("com.user",
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        start();
        assertEquals("[com.user]", packages().toString());
        File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.user.png");
        waitFor(icon::exists);
        assertTrue(icon.exists());

        mListView.getAdapter().getView(0, null, mListView).findViewById(R.id.clean_btn).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
        assertEquals("package:com.user", details.getDataString());
        assertEquals(0, mListView.getAdapter().getCount());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MemoryCleanGuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsUserAppsWithoutLaunchersInputMethodsAndSystemParts() throws Exception {
        install("com.user", "User", false, false);
        install("com.ime", "输入法", false, false);
        ServiceInfo ime = new ServiceInfo();
        ime.packageName = "com.ime";
        ime.name = "com.ime.Ime";
        ResolveInfo imeInfo = new ResolveInfo();
        imeInfo.serviceInfo = ime;
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(imeInfo, false, null, null, 0, false)));
        install("com.sys.camera", "相机", true, false);       // system, Chinese label: kept
        install("com.sys.english", "Camera", true, false);    // system, no Chinese
        install("com.android.sys", "设置", true, false);      // system com.android.*
        install("com.sys.android", "Android系统", true, false);
        install("com.sys.part", "系统组件", true, false);
        install("com.sys.service", "电话服务", true, false);
        start();
        assertEquals("[com.sys.camera, com.user]", packages().toString());
    }
}
