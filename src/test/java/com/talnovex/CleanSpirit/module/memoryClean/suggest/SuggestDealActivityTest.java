package com.talnovex.CleanSpirit.module.memoryClean.suggest;

import static com.talnovex.CleanSpirit.module.memoryClean.Apps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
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
    private final List<String> mClosed = new ArrayList<>();

    @Subscribe
    public void onCloseAppEvent(CloseAppEvent event) {
        mClosed.add(event.getPackageName());
    }

    @Test
    public void cleanUninstallsOrClosesAndDropsTheAppsThatStopped() throws Exception {
        Apps.reset();
        Apps.run("com.boot", "自启应用", 30, true);
        Apps.run("com.big", "大应用", 200, false);
        ArrayList<BackAppBean> apps = new ArrayList<>();
        apps.add(new BackAppBean("自启应用", "com.boot", "", 30L << 20, false, true));
        apps.add(new BackAppBean("大应用", "com.big", "", 200L << 20, false, false));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("app_list", apps);
        ActivityController<SuggestDealActivity> controller = Robolectric.buildActivity(SuggestDealActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestDealActivity.class).putExtras(bundle)).setup();
        SuggestDealActivity activity = controller.get();
        ListView listView = activity.findViewById(R.id.listView);
        EventBus.getDefault().register(this);

        // the auto-start app is offered for uninstall
        Button clean = listView.getAdapter().getView(0, null, listView).findViewById(R.id.clean_btn);
        assertEquals("卸载", clean.getText().toString());
        clean.performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.boot", uninstall.getDataString());
        Apps.stop("com.boot");
        controller.pause().resume();
        waitFor(() -> listView.getAdapter().getCount() == 1);
        assertEquals("[com.boot]", mClosed.toString());
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(CloseAppBean.class));

        // another app is closed from its details page; it stays while it still runs
        clean = listView.getAdapter().getView(0, null, listView).findViewById(R.id.clean_btn);
        assertEquals("结束", clean.getText().toString());
        clean.performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
        assertEquals("package:com.big", details.getDataString());
        controller.pause().resume();
        waitFor(() -> true);
        assertEquals(1, listView.getAdapter().getCount());

        Apps.stop("com.big");
        controller.pause().resume();
        waitFor(() -> listView.getAdapter().getCount() == 0);
        EventBus.getDefault().unregister(this);
        assertEquals("[com.boot, com.big]", mClosed.toString());
        assertNull(activity.findViewById(R.id.empty_tip));
    }
}
