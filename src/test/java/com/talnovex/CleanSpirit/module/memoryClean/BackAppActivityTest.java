/*
 * Robolectric tests for the running-apps screen, driven by the fake processes and memory in Apps.
 * start() saves white-listed packages and a memory-use percentage, builds BackAppActivity and
 * waits for loading to end. Each clean tap opens the app-details page. comeBack() then pauses and
 * resumes the screen, as on return from that page, and waits for the list to reach an expected
 * size. A row goes once its process has stopped, when a CloseAppEvent names it, or at once in
 * one-key mode. SDK_INT is changed by reflection in two tests and restored after each.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import static com.talnovex.CleanSpirit.module.memoryClean.Apps.awaitStarted;
import static com.talnovex.CleanSpirit.module.memoryClean.Apps.nextDetails;
import static com.talnovex.CleanSpirit.module.memoryClean.Apps.run;
import static com.talnovex.CleanSpirit.module.memoryClean.Apps.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Apps.ShadowPssActivityManager.class)
public class BackAppActivityTest {
    /**
     * Read before any test changes SDK_INT. tearDown writes it back because the reflective change
     * is global and would leak into later tests.
     */
    private final int mSdk = Build.VERSION.SDK_INT;
    private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());
    private ActivityController<BackAppActivity> mController;
    private BackAppActivity mActivity;
    private ListView mList;
    /**
     * Counts the HomeEvents seen while this test is registered on the EventBus.
     */
    private int mHomeEvents;

    @Before
    public void setUp() {
        // Apps keeps static processes and pids, which must not carry over from another test.
        Apps.reset();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    /**
     * White-listed packages are saved before the screen is built, so its first load sees them.
     */
    private void start(int memoryInUse, String... white) throws Exception {
        for (String packageName : white) {
            CacheDatabase.getLiteOrm().save(new WhiteAppBean(packageName, packageName));
        }
        Apps.memoryInUse(memoryInUse);
        // setup() takes the activity through create, start and resume.
        mController = Robolectric.buildActivity(BackAppActivity.class).setup();
        mActivity = mController.get();
        mList = mActivity.findViewById(R.id.listView);
        waitFor(() -> mActivity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    private View row(int position) {
        return mList.getAdapter().getView(position, null, mList);
    }

    private String packages() {
        List<String> list = new ArrayList<>();
        // An adapter that is not set yet reads as an empty list "[]".
        for (int i = 0; mList.getAdapter() != null && i < mList.getAdapter().getCount(); i++) {
            list.add(((BackAppBean) mList.getAdapter().getItem(i)).getPackageName());
        }
        return list.toString();
    }

    /** Back from the settings page; waits until the list has the given size. */
    private void comeBack(int size) throws Exception {
        // Pause then resume, as when the user comes back from the details page. If the size is
        // never reached, waitFor returns after 10 s and the asserts that follow fail.
        mController.pause().resume();
        waitFor(() -> mList.getAdapter().getCount() == size);
    }

    @Subscribe
    public void onHomeEvent(HomeEvent event) {
        mHomeEvents++;
    }

    @Test
    public void listsRunningAppsLargestFirstWithTheirTips() throws Exception {
        run("com.small", 20, false);
        run("com.big", 200, false);
        run("com.boot", 30, true);
        run("com.white", 120, false);
        Apps.install("com.sys", "系统", true, false);
        Apps.run("com.sys", 300);
        Apps.run(RuntimeEnvironment.getApplication().getPackageName(), 300);
        // Expected order is by memory: 200, 120, 30 and 20 MB. The system app and this app's own
        // package are not listed, though each runs with 300 MB.
        start(95, "com.white");

        assertEquals("[com.big, com.white, com.boot, com.small]", packages());
        // The 200 and 120 MB apps get the large-memory tip, the boot-completed app gets the
        // auto-start tip, and the 20 MB app gets none.
        String[] tips = {"占用内存较大", "占用内存较大", "恶意自启", ""};
        for (int i = 0; i < tips.length; i++) {
            assertEquals(tips[i], ((TextView) row(i).findViewById(R.id.memory_tip)).getText().toString());
        }
        // a white-listed app starts unchecked; a tap on its row checks it
        CheckBox white = row(1).findViewById(R.id.clean_checkbox);
        assertFalse(white.isChecked());
        ((View) white.getParent()).performClick();
        assertTrue(white.isChecked());
        // Checking it also clears the bean's white flag.
        assertFalse(((BackAppBean) mList.getAdapter().getItem(1)).isWhite());

        // 95 % in use: the tip offers the big and the auto-start apps
        TextView tip = mActivity.findViewById(R.id.high_memory_tip_btn);
        // The count is 2: the list handed on holds com.big, then com.boot, and leaves out
        // com.white.
        assertEquals("发现2个高耗内存应用，点击处理", tip.getText().toString());
        tip.performClick();
        ArrayList<BackAppBean> apps = Apps.nextStarted().getExtras().getParcelableArrayList("app_list");
        assertEquals("com.big", apps.get(0).getPackageName());
        assertEquals("com.boot", apps.get(1).getPackageName());

        EventBus.getDefault().register(this);
        // A home-key close-dialogs broadcast must reach the screen's receiver and come out as
        // exactly one HomeEvent.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor(() -> mHomeEvents > 0);
        EventBus.getDefault().unregister(this);
        assertEquals(1, mHomeEvents);
        // After destroy, no HomeWatcherReceiver may remain registered with the application.
        mController.pause().stop().destroy();
        for (ShadowApplication.Wrapper wrapper : mApp.getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof HomeWatcherReceiver);
        }
    }

    @Test
    public void cleanOpensTheDetailsPageAndDropsTheAppOnceItStopped() throws Exception {
        run("com.a", 50, false);
        run("com.b", 20, false);
        start(50);
        // At 50 % in use the high-memory tip is not even inflated.
        assertNull(mActivity.findViewById(R.id.high_memory_tip_btn));

        row(0).findViewById(R.id.clean_btn).performClick();
        assertEquals("com.a", nextDetails());
        // The force-stop guide is started right after the details page.
        assertTrue(awaitStarted().getComponent().getClassName().endsWith("MemoryCleanGuideActivity"));
        // Only after the process stops does the return drop the row and save one CloseAppBean.
        Apps.stop("com.a");
        comeBack(1);
        assertEquals("[com.b]", packages());
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(CloseAppBean.class));

        // an app still running on return stays
        row(0).findViewById(R.id.clean_btn).performClick();
        assertEquals("com.b", nextDetails());
        comeBack(1);
        Apps.stop("com.b");
        comeBack(0);
        assertNull(mActivity.findViewById(R.id.empty_tip)); // inflated
    }

    @Test
    public void rowsClosedFromTheSuggestionsLeaveThePendingRowInPlace() throws Exception {
        run("com.a", 50, false);
        run("com.b", 20, false);
        run("com.c", 10, false);
        start(50);
        row(2).findViewById(R.id.clean_btn).performClick();
        assertEquals("com.c", nextDetails());
        // com.c is still running, so all 3 rows stay and com.c remains the pending row.
        comeBack(3);
        // A CloseAppEvent, as the suggestions screen posts, removes com.a while com.c is still
        // pending.
        EventBus.getDefault().post(new CloseAppEvent("com.a"));
        comeBack(2);
        Apps.stop("com.c");
        comeBack(1);
        assertEquals("[com.b]", packages());
        // the pending row itself closed there, the last one
        row(0).findViewById(R.id.clean_btn).performClick();
        comeBack(1);
        EventBus.getDefault().post(new CloseAppEvent("com.b"));
        comeBack(0);
    }

    @Test
    public void belowAndroid6WithoutAccessibilityTheTipOpensItsSettingsAndGuide() throws Exception {
        // API 22, below Android 6, with no accessibility service enabled.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        run("com.a", 50, false);
        start(50);
        assertEquals(View.GONE, mActivity.findViewById(R.id.one_key_close_backApp).getVisibility());
        mActivity.findViewById(R.id.open_access_tip).performClick();
        // First the system accessibility settings, then the guide screen started over them.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", Apps.nextStarted().getAction());
        assertTrue(awaitStarted().getComponent().getClassName().endsWith("OpenAccessibilityGuideActivity"));
    }

    @Test
    public void oneKeyCloseClosesEveryCheckedAppInTurnUnderTheFloatingWindow() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        // Turns accessibility on and lists this app's service as enabled, so one-key close is
        // offered and its tip stays hidden.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.talnovex.CleanSpirit/com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService");
        run("com.a", 50, false);
        run("com.w", 40, false);
        run("com.c", 30, false);
        // com.w is white-listed, so it starts unchecked and must be passed over.
        start(50, "com.w");
        assertEquals(View.GONE, mActivity.findViewById(R.id.tip_layout).getVisibility());

        // Drops earlier service starts, so the next two are the ones this click causes: close-all,
        // then the show intent.
        mApp.clearStartedServices();
        mActivity.findViewById(R.id.one_key_close_backApp).performClick();
        assertEquals(StandOutWindow.ACTION_CLOSE_ALL, mApp.getNextStartedService().getAction());
        Intent show = mApp.getNextStartedService();
        // The floating window service is run from the second intent; create then startCommand puts
        // its view into the window manager.
        CleanTopWindow window = Robolectric.buildService(CleanTopWindow.class, show).create().startCommand(0, 1).get();
        waitFor(() -> mApp.peekNextStartedActivity() != null);
        assertEquals("com.a", nextDetails());
        TextView text = null;
        // Keeps the first top_text found in the views the shadow window manager holds. The same
        // TextView is checked later because the window updates it in place.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(window.getSystemService("window"))).getViews()) {
            text = text != null ? text : (TextView) view.findViewById(R.id.top_text);
        }
        assertEquals("正在关闭：COM.A", text.getText().toString());

        // back from the settings page: the row goes and the next checked app follows
        comeBack(2);
        // com.a was never stopped, yet in one-key mode its row goes on return. The next checked
        // app, com.c, follows, and com.w is skipped.
        waitFor(() -> mApp.peekNextStartedActivity() != null);
        assertEquals("com.c", nextDetails());
        assertEquals("正在关闭：COM.C", text.getText().toString());
        comeBack(1);
        assertEquals("[com.w]", packages());
        // With no checked app left, the floating window is closed again.
        assertEquals(StandOutWindow.ACTION_CLOSE_ALL, mApp.getNextStartedService().getAction());
    }
}
