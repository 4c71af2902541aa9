/*
 * Robolectric test of the screen that lists whitelisted apps. Each test starts from an empty
 * WhiteAppBean table, saves rows directly through LiteOrm, starts the screen and waits until its
 * loading layout hides. The tests check that the list matches the table, that the remove button
 * deletes the matching row from both, that the empty tip appears once nothing is left, and that
 * the add menu item opens AddAccWhiteListActivity.
 */
package com.talnovex.CleanSpirit.module.setting.accWhitelist;

import static com.talnovex.CleanSpirit.Screens.find;
import static com.talnovex.CleanSpirit.Screens.shown;
import static com.talnovex.CleanSpirit.Screens.tap;
import static com.talnovex.CleanSpirit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity.AddAccWhiteListActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccWhiteListActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so each test sees only the rows it saves itself.
        CacheDatabase.getLiteOrm().delete(WhiteAppBean.class);
    }

    /**
     * setupActivity drives the screen through create, start and resume; waitFor then polls until
     * the loading layout hides, which marks the end of loading.
     */
    private AccWhiteListActivity start() throws Exception {
        final AccWhiteListActivity activity = Robolectric.setupActivity(AccWhiteListActivity.class);
        waitFor(() -> !shown(activity.findViewById(R.id.loading_layout)));
        return activity;
    }

    @Test
    public void showsTheSavedAppsAndRemoveDeletesOne() throws Exception {
        CacheDatabase.getLiteOrm().save(new WhiteAppBean("com.example.chat", "聊天"));
        CacheDatabase.getLiteOrm().save(new WhiteAppBean("com.example.game", "游戏"));

        AccWhiteListActivity activity = start();
        ListView list = activity.findViewById(R.id.white_list);
        assertEquals(2, list.getAdapter().getCount());
        // The empty tip stays hidden while rows exist.
        assertFalse(shown(activity.findViewById(R.id.no_withe_tip)));

        // Removing the chat row deletes its table row, which leaves the game as the only one, and
        // drops the row from the list, so find returns -1.
        tap(list, find(list, R.id.acc_white_name, "聊天"), R.id.remove_btn);
        List<WhiteAppBean> saved = CacheDatabase.getLiteOrm().query(WhiteAppBean.class);
        assertEquals(1, saved.size());
        assertEquals("com.example.game", saved.get(0).getPackeName());
        assertEquals(-1, find(list, R.id.acc_white_name, "聊天"));

        // The only row left is at position 0; removing it empties the table and brings back the
        // tip.
        tap(list, 0, R.id.remove_btn);
        assertTrue(CacheDatabase.getLiteOrm().query(WhiteAppBean.class).isEmpty());
        assertTrue(shown(activity.findViewById(R.id.no_withe_tip)));
    }

    @Test
    public void emptyListShowsTheTipAndAddOpensTheAddScreen() throws Exception {
        AccWhiteListActivity activity = start();
        assertTrue(shown(activity.findViewById(R.id.no_withe_tip)));

        // Clicking the add item starts AddAccWhiteListActivity; the intent is read from the
        // shadow's queue of started activities.
        shadowOf(activity).clickMenuItem(R.id.add);
        assertEquals(AddAccWhiteListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
