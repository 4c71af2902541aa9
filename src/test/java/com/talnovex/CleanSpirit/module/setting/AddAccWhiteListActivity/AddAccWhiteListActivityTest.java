/*
 * Robolectric test of the screen that adds installed apps to the whitelist. It seeds the
 * WhiteAppBean table with one saved app and installs three packages into the shadow package
 * manager. It then starts the screen, waits for loading to finish, checks which apps are offered,
 * and taps one to check that it is saved and the screen closes.
 */
package com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity;

import static com.talnovex.CleanSpirit.Screens.find;
import static com.talnovex.CleanSpirit.Screens.shown;
import static com.talnovex.CleanSpirit.Screens.tap;
import static com.talnovex.CleanSpirit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddAccWhiteListActivityTest {

    /**
     * Puts the label into both nonLocalizedLabel and name and passes flags through, so FLAG_SYSTEM
     * can mark a system app; installPackage on the shadow makes the package visible to the
     * screen's package queries.
     */
    private static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.name = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsTheInstalledAppsAndATapAddsOneAndLeaves() throws Exception {
        // Empties the table first, so the saved count below depends only on the row saved in this
        // test.
        CacheDatabase.getLiteOrm().delete(WhiteAppBean.class);
        CacheDatabase.getLiteOrm().save(new WhiteAppBean("com.example.chat", "聊天"));
        install("com.example.chat", "聊天", 0);
        install("com.example.game", "游戏", 0);
        install("com.example.system", "系统组件", ApplicationInfo.FLAG_SYSTEM);

        final AddAccWhiteListActivity activity = Robolectric.setupActivity(AddAccWhiteListActivity.class);
        // The hidden loading layout signals that the app list has been built.
        waitFor(() -> !shown(activity.findViewById(R.id.loading_layout)));
        ListView list = activity.findViewById(R.id.app_list);
        // Three apps are installed but one row is expected: the chat app is already in the table,
        // and the third app carries FLAG_SYSTEM, which leaves only the game.
        assertEquals(1, list.getAdapter().getCount());

        // Tapping the game row's root layout raises the saved count from 1 to 2 and ends the
        // activity.
        tap(list, find(list, R.id.acc_white_name, "游戏"), R.id.root_layout);
        List<WhiteAppBean> saved = CacheDatabase.getLiteOrm().query(WhiteAppBean.class);
        assertEquals(2, saved.size());
        assertTrue(activity.isFinishing());
    }
}
