/*
 * Tests the suggestions screen handed a list of apps from the running-apps screen. The auto-start
 * app gets an uninstall button that fires a delete intent. The other app gets a close button that
 * opens its details page. On each resume a row goes only once its process has stopped. Each
 * removal must post a CloseAppEvent, which this test collects through the EventBus, and save a
 * CloseAppBean.
 */
package com.talnovex.CleanSpirit.module.memoryClean.suggest;

import static com.talnovex.CleanSpirit.module.memoryClean.Apps.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.Apps;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppEvent;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuggestDealActivityTest {
    /**
     * Package names from CloseAppEvents, in order of arrival.
     */
    private final List<String> mClosed = new ArrayList<>();

    @Subscribe
    public void onCloseAppEvent(CloseAppEvent event) {
        mClosed.add(event.getPackageName());
    }

    @Test
    public void cleanUninstallsOrClosesAndDropsTheAppsThatStopped() throws Exception {
        // There is no @Before here, so reset clears process state left by other tests in the JVM.
        Apps.reset();
        // Both apps run, so the screen sees them running until Apps.stop.
        Apps.run("com.boot", 30, true);
        Apps.run("com.big", 200, false);
        ArrayList<BackAppBean> apps = new ArrayList<>();
        // Sizes are in bytes: 30L << 20 is 31457280, that is 30 MB.
        apps.add(new BackAppBean("自启", "com.boot", "", 30L << 20, false, true));
        apps.add(new BackAppBean("大", "com.big", "", 200L << 20, false, false));
        ActivityController<SuggestDealActivity> controller = Robolectric.buildActivity(SuggestDealActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestDealActivity.class)
                        .putParcelableArrayListExtra("app_list", apps)).setup();
        ListView list = controller.get().findViewById(R.id.listView);
        // Registered after setup, so only the close events from the clicks below are recorded.
        EventBus.getDefault().register(this);

        // the auto-start app is uninstalled
        Button clean = list.getAdapter().getView(0, null, list).findViewById(R.id.clean_btn);
        assertEquals("卸载", clean.getText().toString());
        clean.performClick();
        Intent uninstall = Apps.nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.boot", uninstall.getDataString());
        // Stopping the process before resume makes the row go, posts the event and saves one
        // CloseAppBean.
        Apps.stop("com.boot");
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[com.boot]", mClosed.toString());
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(CloseAppBean.class));

        // another app is closed from its details page and stays while it runs
        clean = list.getAdapter().getView(0, null, list).findViewById(R.id.clean_btn);
        assertEquals("结束", clean.getText().toString());
        clean.performClick();
        assertEquals("com.big", Apps.nextDetails());
        controller.pause().resume();
        // A condition of true still sleeps and idles once, so the resume's check runs; com.big
        // still runs, so its row stays.
        waitFor(() -> true);
        assertEquals(1, list.getAdapter().getCount());
        Apps.stop("com.big");
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 0);
        EventBus.getDefault().unregister(this);
        assertEquals("[com.boot, com.big]", mClosed.toString());
        assertNull(controller.get().findViewById(R.id.empty_tip)); // inflated
    }
}
