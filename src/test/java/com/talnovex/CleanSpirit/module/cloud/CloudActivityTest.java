/*
 * Tests CloudActivity against a StandInServer started before each test, with the user's OPEN_ID
 * set to "me". The backup helper posts backup records to cloud/backup under the stored SERVER_URL
 * before the activity is built. The tests cover the empty layout when "me" has no image backups, a
 * fragment view rebuilt without duplicating its items, and paging of 45 with a final short page.
 * They also check the extras passed to FullScreenImageActivity when a grid item is tapped. Each
 * test must assign controller, because tearDown tears it down before stopping the server.
 */
package com.talnovex.CleanSpirit.module.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.StandIn;
import com.talnovex.CleanSpirit.module.image.NewImageActivity;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import standin.StandInServer;

/** CloudActivity: the openId's backed-up images, 45 a page with load-more, or the empty layout. */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {
    private StandInServer server;
    private ActivityController<CloudActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication(), StandInServer.DEFAULT_QUOTA);
        // Only backups posted with openId "me" belong to the user the activity loads for.
        SPUtils.put(RuntimeEnvironment.getApplication(), "OPEN_ID", "me");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Builds a form body from i: localPath /sdcard/DCIM/i.jpg and cloudPath i_i.jpg, so i = 48
     * gives 48_48.jpg; timestamp and sign are fixed values.
     */
    private void backup(String openId, int i, int fileType) {
        String url = SPUtils.get(RuntimeEnvironment.getApplication(), "SERVER_URL", "") + "cloud/backup";
        NetRequestUtils.sendPost(url, "&timestamp=1&sign=s&openId=" + openId + "&localPath=/sdcard/DCIM/" + i
                + ".jpg&cloudPath=" + i + "_" + i + ".jpg&thumbnail=&fileType=" + fileType + "&size=10");
    }

    @Test
    public void noBackupsShowTheEmptyLayoutWhoseButtonGoesToBackup() throws Exception {
        // One image belongs to another user and "me" has only a document (type 3), so the activity
        // has no images to show.
        backup("someoneElse", 1, 1);
        backup("me", 2, 3);   // a document, not an image
        controller = Robolectric.buildActivity(CloudActivity.class).setup();
        final View empty = controller.get().findViewById(R.id.empty_layout);
        Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.loading_layout).getVisibility());
        ((TwinklingRefreshLayout) controller.get().findViewById(R.id.refreshLayout)).startLoadMore();   // the user pulls up

        // The empty layout's button leads to NewImageActivity.
        controller.get().findViewById(R.id.go_to_backup).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NewImageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aViewMadeAgainListsTheBackupsOnce() throws Exception {
        backup("me", 1, 1);
        backup("me", 2, 1);
        controller = Robolectric.buildActivity(CloudActivity.class).setup();
        // The adapter being set is the sign that the first page has loaded.
        Screens.waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.rv)).getAdapter() != null);
        FragmentManager fm = controller.get().getSupportFragmentManager();
        Fragment images = fm.findFragmentById(R.id.container);
        // Detaching and re-attaching the fragment makes it build its view again; the list must
        // still hold exactly the 2 backups, not 4.
        fm.beginTransaction().detach(images).commitNow();
        fm.beginTransaction().attach(images).commitNow();
        final RecyclerView rv = controller.get().findViewById(R.id.rv);
        Screens.waitFor(() -> controller.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void pagesOf45LoadMoreUntilAShortPageThenTapOpensFullScreen() throws Exception {
        // With 50 backups the first page holds 45 and the second holds the remaining 5.
        for (int i = 0; i < 50; i++) {
            backup("me", i, 1);
        }
        controller = Robolectric.buildActivity(CloudActivity.class).setup();
        final RecyclerView rv = controller.get().findViewById(R.id.rv);
        Screens.waitFor(() -> rv.getAdapter() != null);
        assertEquals(45, rv.getAdapter().getItemCount());
        // The grid shows three images per row.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());

        TwinklingRefreshLayout refresh = controller.get().findViewById(R.id.refreshLayout);
        refresh.startLoadMore();   // the user pulls up at the end of the list
        Screens.waitFor(() -> rv.getAdapter().getItemCount() == 50);
        refresh.startLoadMore();   // a short page ended load-more: no more requests
        // The pause gives a further page, if one were requested, time to arrive before the count
        // is checked again.
        Thread.sleep(300);
        Screens.waitFor(() -> true);
        assertEquals(50, rv.getAdapter().getItemCount());

        // Measuring and laying out at a fixed 1080x1920 gives the RecyclerView child views, so a
        // holder exists at position 1.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped adapter position is passed on so the full-screen view opens on the same
        // image.
        assertEquals(1, intent.getIntExtra("position", -1));
        ArrayList<String> cloud = intent.getStringArrayListExtra("cloudPaths");
        assertEquals(50, cloud.size());
        // With 50 backups numbered 0 to 49, index 0 is 49 and index 1 is 48.
        assertEquals("48_48.jpg", cloud.get(1));   // newest first
        assertEquals("/sdcard/DCIM/48.jpg", intent.getStringArrayListExtra("localPaths").get(1));
        // Each image URL is the server base URL plus "files/" plus the cloud path.
        assertEquals(server.baseUrl() + "files/48_48.jpg", intent.getStringArrayListExtra("images").get(1));
    }
}
