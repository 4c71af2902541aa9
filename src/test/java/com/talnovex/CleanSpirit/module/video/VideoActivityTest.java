package com.talnovex.CleanSpirit.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private String mRoot;
    private int mDeletedNum;

    @Subscribe
    public void onDeleteVideoNumEvent(DeleteVideoNumEvent event) {
        mDeletedNum++;
    }

    @Before
    public void setUp() {
        mRoot = Environment.getExternalStorageDirectory().getPath();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void scannedVideosShowThreeARowAndTheChosenOneOfThePartlyFilledLastRowIsDeleted() throws Exception {
        for (int i = 0; i < 4; i++) {
            file(mRoot + "/Movies/v" + i + ".mp4", 1000 + i);
        }
        // the launcher collects the scan's videos and hands them over
        Field instance = ScanSD.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ScanSD.getInstance().isScanOver());
        idle();
        ListView launcher = main.findViewById(R.id.listView);
        launcher.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.main_video), intent.getStringExtra(VideoActivity.EXTRA_VIDEO));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals(2, adapterCount(activity));

        // long press the only video of row 1: choose mode, then delete it
        View row = row(activity, 1);
        row.findViewById(R.id.video_1).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_layout).getVisibility());
        String chosen = videos(activity).get(3);
        activity.findViewById(R.id.delete_layout).performClick();
        waitFor(() -> doneDialog() != null);

        assertEquals(activity.getString(R.string.delete_video_ok), doneDialog());
        assertFalse(new File(chosen).exists());
        assertEquals(3, videos(activity).size());
        assertEquals(1, adapterCount(activity));
        assertEquals(1, mDeletedNum);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete_layout).getVisibility());
        assertEquals(0, CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_path = ?", chosen)).size());
        assertEquals(0, CacheDatabase.getLiteOrm().query(QueryBuilder.create(MediaFileBean.class).where("_path = ?", chosen)).size());
    }

    @Test
    public void saveCopiesTheChosenVideoToTheAlbum() throws Exception {
        VideoActivity activity = start(video("a.mp4", 100, 1), video("b.mp4", 200, 2));
        activity.findViewById(R.id.menu_layout).performClick();
        row(activity, 0).findViewById(R.id.video_2).performClick();
        activity.findViewById(R.id.save_layout).performClick();
        waitFor(() -> doneDialog() != null);

        assertEquals(activity.getString(R.string.save_video_ok), doneDialog());
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertTrue(new File(album, "b.mp4").exists());
        assertFalse(new File(album, "a.mp4").exists());
        assertTrue(new File(mRoot + "/b.mp4").exists());
    }

    @Test
    public void sortDialogOrdersByTimeOrSizeUpOrDown() throws Exception {
        VideoActivity activity = start(video("old-big.mp4", 300, 1000), video("new-small.mp4", 100, 3000),
                video("mid-mid.mp4", 200, 2000));
        assertEquals("[old-big, mid-mid, new-small]", sortBy(activity, 1));
        assertEquals("[new-small, mid-mid, old-big]", sortBy(activity, 0));
        assertEquals("[old-big, mid-mid, new-small]", sortBy(activity, 2));
        assertEquals("[new-small, mid-mid, old-big]", sortBy(activity, 3));
        assertEquals("大小升序", ((TextView) activity.findViewById(R.id.sort_type)).getText().toString());
    }

    @Test
    public void repeatTipCleansVideosOfTheSameDurationAndSize() throws Exception {
        VideoActivity activity = start(video("a.mp4", 100, 1), video("b.mp4", 200, 2), video("a-copy.mp4", 100, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("发现重复视频1个", ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        tip.findViewById(R.id.dialog_negative).performClick();
        waitFor(() -> doneDialog() != null);

        assertFalse(new File(mRoot + "/a-copy.mp4").exists());
        assertTrue(new File(mRoot + "/a.mp4").exists());
        assertEquals(2, videos(activity).size());
    }

    @Test
    public void aNewThumbnailIsShownInItsCell() throws Exception {
        List<VideoData> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(video("v" + i + ".mp4", 100 + i, i));
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            // the frame MediaMetadataRetriever.getFrameAtTime() returns here
            ShadowMediaMetadataRetriever.addFrame(mRoot + "/v" + i + ".mp4", 1, frame);
        }
        VideoActivity activity = start(list.toArray(new VideoData[0]));
        // item 4 is row 1, slot 2
        String thumb = list.get(4).getThumbImagePath();
        waitFor(() -> thumb.equals(((ListView) activity.findViewById(R.id.video_list_view)).getChildAt(1)
                .findViewById(R.id.video_2).getTag()));
        assertTrue(new File(mRoot + "/v4.thm").exists());
    }

    private String sortBy(VideoActivity activity, int item) {
        activity.findViewById(R.id.sort_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = findListView(dialog.getWindow().getDecorView());
        items.performItemClick(null, item, item);
        List<String> names = new ArrayList<>();
        for (String path : videos(activity)) {
            names.add(new File(path).getName().replace(".mp4", ""));
        }
        return names.toString();
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private VideoActivity start(VideoData... videos) {
        ArrayList<VideoData> list = new ArrayList<>();
        for (VideoData data : videos) {
            list.add(data);
        }
        VideoActivity.setVideoData(list);
        Intent intent = new Intent().putExtra(VideoActivity.EXTRA_VIDEO, "视频");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * 功能:磁盘上的一个视频，如扫描所得(缩略图在旁边，还没有生成)
     */
    private VideoData video(String name, int size, long modified) throws IOException {
        String path = mRoot + "/" + name;
        file(path, size);
        return new VideoData(path, "file://" + path.replace(".mp4", ".thm"), "00:10", size, modified);
    }

    private static List<String> videos(VideoActivity activity) {
        ListView list = activity.findViewById(R.id.video_list_view);
        List<String> paths = new ArrayList<>();
        for (Object data : ((com.talnovex.CleanSpirit.widget.Adapter.VideoListViewAdapter) list.getAdapter()).getList()) {
            paths.add(((VideoData) data).getPath());
        }
        return paths;
    }

    private static int adapterCount(VideoActivity activity) {
        return ((ListView) activity.findViewById(R.id.video_list_view)).getAdapter().getCount();
    }

    private static View row(VideoActivity activity, int position) {
        ListView list = activity.findViewById(R.id.video_list_view);
        return list.getAdapter().getView(position, null, list);
    }

    private static String doneDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialog_message) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void file(String path, int size) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[size]);
        }
    }
}
