/*
 * Robolectric test of the video screen, which shows videos three to a row. One test runs a real
 * scan from the launcher and follows the hand-over to this screen. The others hand a prepared list
 * to the static setVideoData before building the activity. The tests cover deleting a chosen video
 * (files, adapter, event and both cache tables), playing and saving to the camera album, the four
 * sort orders, the repeat tip that removes copies of equal size and duration, thumbnail loading,
 * and the empty state.
 */
package com.talnovex.CleanSpirit.module.video;

import static com.talnovex.CleanSpirit.Screens.doneDialog;
import static com.talnovex.CleanSpirit.Screens.file;
import static com.talnovex.CleanSpirit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.module.main.MainActivity;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoNumEvent;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.VideoListViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Path of external storage; each test's video files are created under it.
     */
    private String mRoot;
    /**
     * Counts DeleteVideoNumEvent posts seen while this test is registered.
     */
    private int mDeletedNum;

    /**
     * With no thread mode given, EventBus calls this on the posting thread.
     */
    @Subscribe
    public void onDeleteVideoNumEvent(DeleteVideoNumEvent event) {
        mDeletedNum++;
    }

    @Before
    public void setUp() {
        mRoot = Environment.getExternalStorageDirectory().getPath();
        // The default EventBus is shared by the whole process, so tearDown unregisters this test
        // before the next one runs.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void scannedVideosShowThreeARowAndTheChosenOneOfThePartlyFilledLastRowIsDeleted() throws Exception {
        // Four videos v0 to v3 of 1000 to 1003 bytes under Movies.
        for (int i = 0; i < 4; i++) {
            file(mRoot + "/Movies/v" + i + ".mp4", 1000 + i);
        }
        // the launcher collects the scan's videos and hands them over (a fresh scanner for this test)
        Field instance = ScanSD.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Waits until the scanner reports the scan is over, so the launcher has the videos to hand
        // over.
        waitFor(() -> ScanSD.getInstance().isScanOver());
        ListView screens = main.findViewById(R.id.listView);
        // Finds the launcher's video entry by its label in the ArrayAdapter and clicks it; the
        // started intent carries that label under EXTRA_VIDEO.
        int videoRow = ((ArrayAdapter<String>) screens.getAdapter()).getPosition(main.getString(R.string.main_video));
        screens.performItemClick(null, videoRow, videoRow);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.main_video), intent.getStringExtra(VideoActivity.EXTRA_VIDEO));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Four videos at three per row give 2 rows: row 0 holds videos 0 to 2 and row 1 holds only
        // video 3.
        assertEquals(2, adapter(activity).getCount());

        // long press the only video of row 1: choose mode, then delete it
        row(activity, 1).findViewById(R.id.video_1).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_layout).getVisibility());
        String chosen = videos(activity).get(3);
        activity.findViewById(R.id.delete_layout).performClick();
        waitFor(() -> doneDialog() != null);

        assertEquals(activity.getString(R.string.delete_video_ok), doneDialog());
        assertFalse(new File(chosen).exists());
        // After the delete: 3 videos in 1 row, one event posted, the delete bar hidden, and no
        // FileBean or MediaFileBean rows left for the path.
        assertEquals(3, videos(activity).size());
        assertEquals(1, adapter(activity).getCount());
        assertEquals(1, mDeletedNum);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(0, CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_path = ?", chosen)).size());
        assertEquals(0, CacheDatabase.getLiteOrm().query(QueryBuilder.create(MediaFileBean.class).where("_path = ?", chosen)).size());
    }

    @Test
    public void aTapPlaysAndSaveCopiesTheChosenVideoToTheAlbum() throws Exception {
        // a (100 bytes, modified 2) is newer than b (200, modified 1), so the default newest-first
        // order puts a in row 0's first cell and b in its second.
        VideoActivity activity = start(video("a.mp4", 100, 2), video("b.mp4", 200, 1));
        row(activity, 0).findViewById(R.id.video_1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(mRoot + "/a.mp4", play.getStringExtra("video_url"));

        // The menu bar turns on choose mode, so the tap on b's cell selects it instead of playing
        // it.
        activity.findViewById(R.id.menu_layout).performClick();
        row(activity, 0).findViewById(R.id.video_2).performClick();
        activity.findViewById(R.id.save_layout).performClick();
        waitFor(() -> doneDialog() != null);

        assertEquals(activity.getString(R.string.save_video_ok), doneDialog());
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(new File(album, "b.mp4").exists());
        assertFalse(new File(album, "a.mp4").exists());
        // Only the chosen b is copied into DCIM/Camera, and it stays at its source path.
        assertTrue(new File(mRoot + "/b.mp4").exists());
    }

    @Test
    public void sortDialogOrdersByTimeOrSizeUpOrDown() throws Exception {
        // Sizes 300, 100 and 200 with modified times 1000, 3000 and 2000, so time order and size
        // order are exactly reversed.
        VideoActivity activity = start(video("old-big.mp4", 300, 1000), video("new-small.mp4", 100, 3000),
                video("mid-mid.mp4", 200, 2000));
        // opens in the order that its bar names, 时间降序
        assertEquals(Arrays.asList(mRoot + "/new-small.mp4", mRoot + "/mid-mid.mp4", mRoot + "/old-big.mp4"), videos(activity));
        // Items 0 to 3 are time descending, time ascending, size descending and size ascending:
        // item 1 gives old-big (1000) first, item 2 old-big (300 bytes) first, item 3 new-small
        // (100) first.
        assertEquals("[old-big, mid-mid, new-small]", sortBy(activity, 1));
        assertEquals("[new-small, mid-mid, old-big]", sortBy(activity, 0));
        assertEquals("[old-big, mid-mid, new-small]", sortBy(activity, 2));
        assertEquals("[new-small, mid-mid, old-big]", sortBy(activity, 3));
        assertEquals("大小升序", ((TextView) activity.findViewById(R.id.sort_type)).getText().toString());
    }

    @Test
    public void repeatTipCleansVideosOfTheSameDurationAndSize() throws Exception {
        // handed over as the scan finds them; 时间降序 puts b where a-copy stands now
        VideoActivity activity = start(video("b.mp4", 200, 1), video("a.mp4", 100, 3), video("a-copy.mp4", 100, 2));
        // Advances the main looper one second of simulated time so the repeat tip has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("发现重复视频1个", ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        // The negative button cleans the repeats: a-copy is deleted, a and b stay, and the list
        // keeps a before b.
        tip.findViewById(R.id.dialog_negative).performClick();
        waitFor(() -> doneDialog() != null);

        assertFalse(new File(mRoot + "/a-copy.mp4").exists());
        assertTrue(new File(mRoot + "/b.mp4").exists());
        assertEquals(Arrays.asList(mRoot + "/a.mp4", mRoot + "/b.mp4"), videos(activity));
    }

    @Test
    public void aNewThumbnailIsShownInItsCell() throws Exception {
        List<VideoData> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Sizes 100 to 104 and modified times 5 down to 1, so newest-first order keeps v0 to
            // v4 in index order.
            list.add(video("v" + i + ".mp4", 100 + i, 5 - i));
            // the frame MediaMetadataRetriever.getFrameAtTime() returns here
            ShadowMediaMetadataRetriever.addFrame(mRoot + "/v" + i + ".mp4", 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        VideoActivity activity = start(list.toArray(new VideoData[0]));
        // item 4 is row 1, slot 2
        String thumb = list.get(4).getThumbImagePath();
        ListView shown = activity.findViewById(R.id.video_list_view);
        // The cell's tag becomes the thumbnail path once it is loaded; the .thm file must then
        // exist beside the video.
        waitFor(() -> thumb.equals(shown.getChildAt(1).findViewById(R.id.video_2).getTag()));
        assertTrue(new File(mRoot + "/v4.thm").exists());
    }

    @Test
    public void noVideoShowsTheEmptyTip() {
        // With an empty list the empty-video text view is present and the empty_tip view is
        // absent.
        VideoActivity activity = start();
        assertNotNull(activity.findViewById(R.id.video_empty_text));
        assertNull(activity.findViewById(R.id.empty_tip));
    }

    /**
     * Opens the sort dialog, clicks the given sort item and returns the adapter's order as file
     * names without .mp4.
     */
    private String sortBy(VideoActivity activity, int item) {
        activity.findViewById(R.id.sort_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // NormalListDialog: the title above the list of sort orders
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ((ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).performItemClick(null, item, item);
        List<String> names = new ArrayList<>();
        for (String path : videos(activity)) {
            names.add(new File(path).getName().replace(".mp4", ""));
        }
        return names.toString();
    }

    private VideoActivity start(VideoData... videos) {
        // The videos are handed over through the static setter before the build, so onCreate finds
        // them.
        VideoActivity.setVideoData(new ArrayList<>(Arrays.asList(videos)));
        Intent intent = new Intent().putExtra(VideoActivity.EXTRA_VIDEO, "视频");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * 功能:磁盘上的一个视频，如扫描所得(缩略图在旁边，还没有生成)
     */
    private VideoData video(String name, int size, long modified) throws IOException {
        String path = mRoot + "/" + name;
        file(path, size);
        // Every video gets the duration 00:10, so only size and the modified time tell them apart.
        return new VideoData(path, "file://" + path.replace(".mp4", ".thm"), "00:10", size, modified);
    }

    private static VideoListViewAdapter adapter(VideoActivity activity) {
        // The adapter holds the videos while its count is in rows of three.
        return (VideoListViewAdapter) ((ListView) activity.findViewById(R.id.video_list_view)).getAdapter();
    }

    private static List<String> videos(VideoActivity activity) {
        // Collects paths in the adapter's current order, which the sort and delete checks compare.
        List<String> paths = new ArrayList<>();
        for (VideoData data : adapter(activity).getList()) {
            paths.add(data.getPath());
        }
        return paths;
    }

    private static View row(VideoActivity activity, int position) {
        // Builds a row from the adapter with no view to reuse, rather than taking a child of the
        // ListView.
        return adapter(activity).getView(position, null, activity.findViewById(R.id.video_list_view));
    }
}
