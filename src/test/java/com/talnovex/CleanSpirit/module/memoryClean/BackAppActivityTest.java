package com.talnovex.CleanSpirit.module.memoryClean;

import static com.talnovex.CleanSpirit.module.memoryClean.Apps.run;
import static com.talnovex.CleanSpirit.module.memoryClean.Apps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.guide.MemoryCleanGuideActivity;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.SuggestDealActivity;
import com.talnovex.CleanSpirit.module.memoryClean.view.CleanTopWindow;
import com.talnovex.CleanSpirit.module.receive.HomeWatcherReceiver;
import com.talnovex.CleanSpirit.module.receive.event.HomeEvent;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Apps.ShadowPssActivityManager.class)
public class BackAppActivityTest {
    private final int mSdk = Build.VERSION.SDK_INT;
    private ActivityController<BackAppActivity> mController;
    private BackAppActivity mActivity;
    private ListView mListView;

    @Before
    public void setUp() {
        Apps.reset();
        Apps.memoryInUse(50);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    private void start() throws Exception {
        mController = Robolectric.buildActivity(BackAppActivity.class).setup();
        mActivity = mController.get();
        mListView = mActivity.findViewById(R.id.listView);
        waitFor(() -> mActivity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    private View row(int position) {
        return mListView.getAdapter().getView(position, null, mListView);
    }

    private List<String> packages() {
        List<String> list = new ArrayList<>();
        ListAdapter adapter = mListView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            list.add(((BackAppBean) adapter.getItem(i)).getPackageName());
        }
        return list;
    }

    private void comeBack() throws Exception {
        mController.pause().resume();
        Thread.sleep(50);
        waitFor(() -> true);
    }

    private static String nextDetailsPackage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", intent.getComponent().getClassName());
        return intent.getData().getSchemeSpecificPart();
    }

    private final List<HomeEvent> mHomeEvents = new ArrayList<>();

    @Subscribe
    public void onHomeEvent(HomeEvent event) {
        mHomeEvents.add(event);
    }

    @Test
    public void listsRunningAppsLargestFirstWithTheirTips() throws Exception {
        run("com.small", "小应用", 20, false);
        run("com.big", "大应用", 200, false);
        run("com.boot", "自启应用", 30, true);
        run("com.white", "白名单应用", 120, false);
        Apps.install("com.sys", "系统应用", true, false);
        Apps.run("com.sys", 300);
        Apps.run(RuntimeEnvironment.getApplication().getPackageName(), 300);
        CacheDatabase.getLiteOrm().save(new WhiteAppBean("com.white", "白名单应用"));
        Apps.memoryInUse(95);
        start();

        assertEquals("[com.big, com.white, com.boot, com.small]", packages().toString());
        assertEquals("占用内存较大", ((TextView) row(0).findViewById(R.id.memory_tip)).getText().toString());
        assertEquals("恶意自启", ((TextView) row(2).findViewById(R.id.memory_tip)).getText().toString());
        assertEquals("", ((TextView) row(3).findViewById(R.id.memory_tip)).getText().toString());
        // a white-listed app starts unchecked; a tap on its row checks it
        View white = row(1);
        assertFalse(((CheckBox) white.findViewById(R.id.clean_checkbox)).isChecked());
        white.findViewById(R.id.root_layout).performClick();
        assertTrue(((CheckBox) white.findViewById(R.id.clean_checkbox)).isChecked());
        assertFalse(((BackAppBean) mListView.getAdapter().getItem(1)).isWhite());

        // memory is 95 % used: the tip offers the big and the auto-start apps, not the white-listed one
        Button tip = mActivity.findViewById(R.id.high_memory_tip_btn);
        assertEquals("发现2个高耗内存应用，点击处理", tip.getText().toString());
        tip.performClick();
        Intent suggest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SuggestDealActivity.class.getName(), suggest.getComponent().getClassName());
        ArrayList<BackAppBean> apps = suggest.getExtras().getParcelableArrayList("app_list");
        assertEquals("com.big", apps.get(0).getPackageName());
        assertEquals("com.boot", apps.get(1).getPackageName());

        // the HOME key watcher is registered while the screen lives
        EventBus.getDefault().register(this);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor(() -> !mHomeEvents.isEmpty());
        EventBus.getDefault().unregister(this);
        assertEquals(1, mHomeEvents.size());
        mController.pause().stop().destroy();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof HomeWatcherReceiver);
        }
    }

    @Test
    public void cleanOpensTheDetailsPageAndDropsTheAppOnceItStopped() throws Exception {
        run("com.a", "应用A", 50, false);
        run("com.b", "应用B", 20, false);
        start();

        row(0).findViewById(R.id.clean_btn).performClick();
        assertEquals("com.a", nextDetailsPackage());
        // the force-stop guide follows while it was never completed
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MemoryCleanGuideActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Apps.stop("com.a");
        comeBack();
        waitFor(() -> packages().size() == 1);
        assertEquals("[com.b]", packages().toString());
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(CloseAppBean.class));

        // an app still running on return stays
        row(0).findViewById(R.id.clean_btn).performClick();
        assertEquals("com.b", nextDetailsPackage());
        comeBack();
        assertEquals("[com.b]", packages().toString());

        Apps.stop("com.b");
        comeBack();
        waitFor(() -> packages().isEmpty());
        assertNull(mActivity.findViewById(R.id.empty_tip));
    }

    @Test
    public void nothingRunningShowsTheEmptyTip() throws Exception {
        start();
        assertNull(mListView.getAdapter());
        assertNull(mActivity.findViewById(R.id.empty_tip));
        assertNull(mActivity.findViewById(R.id.high_memory_tip_btn));
    }

    @Test
    public void belowAndroid6WithoutAccessibilityTheTipOpensItsSettingsAndGuide() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        run("com.a", "应用A", 50, false);
        start();

        assertEquals(View.GONE, mActivity.findViewById(R.id.one_key_close_backApp).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.clean_btn).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tip_layout).getVisibility());
        mActivity.findViewById(R.id.open_access_tip).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("com.talnovex.CleanSpirit.module.memoryClean.guide.OpenAccessibilityGuideActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneKeyCloseClosesEveryCheckedAppInTurnUnderTheFloatingWindow() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.talnovex.CleanSpirit/com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService");
        run("com.a", "应用A", 50, false);
        run("com.w", "白名单应用", 40, false);
        run("com.c", "应用C", 30, false);
        CacheDatabase.getLiteOrm().save(new WhiteAppBean("com.w", "白名单应用"));
        start();
        assertEquals(View.GONE, mActivity.findViewById(R.id.tip_layout).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.clean_checkbox).getVisibility());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        mActivity.findViewById(R.id.one_key_close_backApp).performClick();
        assertEquals(StandOutWindow.ACTION_CLOSE_ALL, app.getNextStartedService().getAction());
        Intent show = app.getNextStartedService();
        assertEquals(StandOutWindow.ACTION_SHOW, show.getAction());
        ServiceController<CleanTopWindow> window = Robolectric.buildService(CleanTopWindow.class, show).create().startCommand(0, 1);
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals("com.a", nextDetailsPackage());
        ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(window.get().getSystemService(android.content.Context.WINDOW_SERVICE));
        TextView text = null;
        for (View view : wm.getViews()) {
            text = text != null ? text : (TextView) view.findViewById(R.id.top_text);
        }
        assertEquals("正在关闭：应用A", text.getText().toString());

        // back from the settings page: the closed row goes and the next checked app follows
        comeBack();
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals("com.c", nextDetailsPackage());
        assertEquals("正在关闭：应用C", text.getText().toString());
        comeBack();
        waitFor(() -> packages().size() == 1);
        assertEquals("[com.w]", packages().toString());
        assertEquals(StandOutWindow.ACTION_CLOSE_ALL, app.getNextStartedService().getAction());
        window.destroy();
    }
}
