package com.talnovex.CleanSpirit.module.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.player.MusicPlayerActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.musicView.InteractivePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    private String mRoot;
    private MusicService mService;

    @Before
    public void setUp() {
        mRoot = Environment.getExternalStorageDirectory().getPath();
        // every song plays 4 s in Robolectric's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new MediaInfo(4000, 0));
        // bindService of the list screen gets the real player service
        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), mService.onBind(null));
    }

    @Test
    public void listTitlesComeFromTheTagElseFromTheFileName() throws Exception {
        mp3(mRoot + "/Music/tagged.mp3", "Tagged Song", "Some Artist", "Best Of");
        file(mRoot + "/Music/Artist - Song.mp3", 2048);
        file(mRoot + "/tiny.mp3", 1000);
        scanned(mRoot + "/Music/tagged.mp3", mRoot + "/Music/Artist - Song.mp3", mRoot + "/tiny.mp3");
        CacheDatabase.getLiteOrm().save(new MediaFileBean(mRoot + "/gone.mp3", FileType.MUSIC.ordinal(), 4096));

        MusicActivity activity = startList();

        assertEquals("[Tagged Song | Some Artist-Best Of, Song | Artist ]", rows(activity).toString());
        // the row of the file gone from disk leaves the scan table
        assertEquals(3, CacheDatabase.getLiteOrm().query(MediaFileBean.class).size());
    }

    @Test
    public void nameParsingRules() throws Exception {
        file(mRoot + "/Band-My Song.mp3", 2048);
        file(mRoot + "/NoDash.wma", 2048);
        file(mRoot + "/A - B - C.mp3", 2048);
        // an ID3v1 tag written in GB2312, as Chinese players do
        mp3(mRoot + "/cn.mp3", "歌名", "歌手", "");
        // a tag without a title falls back to the file name
        mp3(mRoot + "/X - Untitled.mp3", "", "Someone", "");
        scanned(mRoot + "/Band-My Song.mp3", mRoot + "/NoDash.wma", mRoot + "/A - B - C.mp3", mRoot + "/cn.mp3",
                mRoot + "/X - Untitled.mp3");

        assertEquals("[My | Band, NoDash.wma | NoDash.wma, B | A , 歌名 | 歌手, Untitled | X ]", rows(startList()).toString());
    }

    @Test
    public void deleteStopsThePlayerThenRemovesTheChosenFilesAndRows() throws Exception {
        mp3(mRoot + "/a.mp3", "First", "P", "");
        mp3(mRoot + "/b.mp3", "Second", "Q", "");
        scanned(mRoot + "/a.mp3", mRoot + "/b.mp3");
        MusicActivity activity = startList();
        row(activity, 1).performClick();
        idle();
        assertEquals(1, ((MusicService.MusicBinder) mService.onBind(null)).getPlayNum());

        shadowOf(activity).clickMenuItem(R.id.choose);
        row(activity, 1).performClick();
        shadowOf(activity).clickMenuItem(R.id.delete);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);

        assertEquals(-1, ((MusicService.MusicBinder) mService.onBind(null)).getPlayNum());
        assertEquals(activity.getString(R.string.delete_music_ok),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertFalse(new File(mRoot + "/b.mp3").exists());
        assertTrue(new File(mRoot + "/a.mp3").exists());
        assertEquals("[First | P]", rows(activity).toString());
        assertEquals(1, CacheDatabase.getLiteOrm().query(MusicData.class).size());
        assertEquals(0, CacheDatabase.getLiteOrm().query(QueryBuilder.create(MediaFileBean.class)
                .where("_path = ?", mRoot + "/b.mp3")).size());
    }

    @Test
    public void serviceCallbacksReachTheListAndThePlayerScreen() throws Exception {
        mp3(mRoot + "/a.mp3", "First", "P", "Album");
        mp3(mRoot + "/b.mp3", "Second", "Q", "");
        scanned(mRoot + "/a.mp3", mRoot + "/b.mp3");
        MusicActivity activity = startList();
        row(activity, 0).performClick();
        idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) player.findViewById(R.id.song_name)).getText().length() > 0);
        assertEquals("First", ((TextView) player.findViewById(R.id.song_name)).getText().toString());
        assertEquals("P-Album", ((TextView) player.findViewById(R.id.songText)).getText().toString());

        // onTime each second: about half of the 4 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        idle();
        ProgressBar rowProgress = row(activity, 0).findViewById(R.id.music_progress);
        assertEquals(View.VISIBLE, rowProgress.getVisibility());
        assertTrue(rowProgress.getProgress() >= 25);
        assertEquals(rowProgress.getProgress(), ((InteractivePlayerView) player.findViewById(R.id.ipv)).getProgress());

        // pause from the row's button: onPause
        row(activity, 0).findViewById(R.id.music_state).performClick();
        idle();
        assertTrue(((MusicService.MusicBinder) mService.onBind(null)).isPaused());
        // resume, then the song ends: onCompletion and the next song plays (onIsPlaying)
        row(activity, 0).findViewById(R.id.music_state).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        idle();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.music_progress).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.music_progress).getVisibility());
        // the last song ends: onExit, no playing row left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        idle();
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.music_progress).getVisibility());
    }

    private MusicActivity startList() throws Exception {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.music_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static View row(MusicActivity activity, int position) {
        ListView list = activity.findViewById(R.id.music_list_view);
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> rows(MusicActivity activity) {
        ListView list = activity.findViewById(R.id.music_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.music_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.music_artist)).getText());
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 功能:等线程池里的工作做完(其结果经主线程到达)
     */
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

    /**
     * 功能:扫描表里的音乐行，如 ScanSD 所记
     */
    private static void scanned(String... paths) {
        for (String path : paths) {
            CacheDatabase.getLiteOrm().save(new MediaFileBean(path, FileType.MUSIC.ordinal(), new File(path).length()));
        }
    }

    private static void file(String path, int size) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[size]);
        }
    }

    /**
     * 功能:10 个 MPEG-1 Layer III 帧(128 kbps, 44.1 kHz)加 GB2312 编码的 ID3v1 标签
     */
    private static void mp3(String path, String title, String artist, String album) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (int i = 0; i < 10; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                out.write(frame);
            }
            byte[] tag = new byte[128];
            System.arraycopy("TAG".getBytes("ISO-8859-1"), 0, tag, 0, 3);
            put(tag, 3, title);
            put(tag, 33, artist);
            put(tag, 63, album);
            tag[127] = (byte) 0xFF;
            out.write(tag);
        }
    }

    private static void put(byte[] tag, int offset, String text) throws IOException {
        byte[] bytes = text.getBytes("GB2312");
        System.arraycopy(bytes, 0, tag, offset, bytes.length);
    }
}
