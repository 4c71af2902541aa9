/*
 * Robolectric tests for the music list and player screens. Songs are written as small MP3 files
 * with ID3v1 tags and recorded in the scan table as the storage scan would be. The list screen is
 * then started, and its rows are read as "title | artist". setUp binds one real MusicService, so
 * the list and the player screen drive the same binder. Robolectric's MediaPlayer reports every
 * song as 4 s long, so moving the main looper clock drives progress, song end and the next song.
 * Covers come from scanned images and are kept in SPUtils between visits.
 */
package com.talnovex.CleanSpirit.module.music;

import static com.talnovex.CleanSpirit.Screens.doneDialog;
import static com.talnovex.CleanSpirit.Screens.file;
import static com.talnovex.CleanSpirit.Screens.idle;
import static com.talnovex.CleanSpirit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.player.MusicPlayerActivity;
import com.talnovex.CleanSpirit.module.music.player.MusicPlayerPresenter;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.musicView.InteractivePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    private String mRoot;
    private MusicService.MusicBinder mPlayer;

    @Before
    public void setUp() {
        mRoot = Environment.getExternalStorageDirectory().getPath();
        // every song plays 4 s in Robolectric's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new MediaInfo(4000, 0));
        // bindService of the list screen gets the real player service
        Application app = RuntimeEnvironment.getApplication();
        // A real service's binder, which the test also uses to ask about pause state and the
        // playing position.
        mPlayer = (MusicService.MusicBinder) Robolectric.setupService(MusicService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), mPlayer);
    }

    @Test
    public void listTitlesComeFromTheTagElseFromTheFileName() throws Exception {
        mp3("Music/tagged.mp3", "Tagged Song", "Some Artist", "Best Of");
        file(mRoot + "/Music/Artist - Song.mp3", 2048);
        file(mRoot + "/tiny.mp3", 1000);
        // gone.mp3 has no file; scanned() records it with 4096 bytes.
        scanned("Music/tagged.mp3", "Music/Artist - Song.mp3", "tiny.mp3", "gone.mp3");

        // The tag gives the title and artist-album. Artist - Song.mp3 splits into Song and "Artist
        // " with its trailing space. The 1000-byte tiny.mp3 is not listed, though the 2048-byte
        // file is.
        assertEquals("[Tagged Song | Some Artist-Best Of, Song | Artist ]", rows(startList()).toString());
        // the row of the file gone from disk leaves the scan table
        assertEquals(3, CacheDatabase.getLiteOrm().query(MediaFileBean.class).size());
    }

    @Test
    public void nameParsingRules() throws Exception {
        file(mRoot + "/Band-My Song.mp3", 2048);
        file(mRoot + "/NoDash.wma", 2048);
        file(mRoot + "/A - B - C.mp3", 2048);
        // an ID3v1 tag written in GB2312, as Chinese players do; a tag without a title
        mp3("cn.mp3", "歌名", "歌手", "");
        mp3("X - Untitled.mp3", "", "Someone", "");
        // a Latin-1 tag is not GB2312 and stays as read
        mp3("latin.mp3", "Café del Mar", "José Padilla", "", "ISO-8859-1");
        scanned("Band-My Song.mp3", "NoDash.wma", "A - B - C.mp3", "cn.mp3", "X - Untitled.mp3", "latin.mp3");

        // Band-My Song gives title My and artist Band. A name without a dash is used whole for
        // both fields. A - B - C gives B and "A ". The GB2312 tag reads as Chinese. A tag without
        // a title falls back to the file name, whose X wins over the tag's Someone.
        assertEquals("[My | Band, NoDash.wma | NoDash.wma, B | A , 歌名 | 歌手, Untitled | X , Café del Mar | José Padilla]",
                rows(startList()).toString());
    }

    @Test
    public void songsOfOneNameInTwoFoldersAreBothListed() throws Exception {
        mp3("a/song.mp3", "One", "P", "");
        mp3("b/song.mp3", "Two", "Q", "");
        scanned("a/song.mp3", "b/song.mp3");
        // The first start stores the songs and the second reads them back; both same-named files
        // must still be listed.
        startList();
        assertEquals("[One | P, Two | Q]", rows(startList()).toString());
    }

    @Test
    public void aSongWhoseFileIsGoneLeavesTheList() throws Exception {
        mp3("a.mp3", "First", "P", "");
        mp3("b.mp3", "Second", "Q", "");
        scanned("a.mp3", "b.mp3");
        startList();
        // Both songs are stored by the first start. Then b.mp3 leaves the disk, and the next start
        // must drop its row and its MusicData entry.
        assertTrue(new File(mRoot + "/b.mp3").delete());
        assertEquals("[First | P]", rows(startList()).toString());
        assertEquals(1, CacheDatabase.getLiteOrm().query(MusicData.class).size());
    }

    @Test
    public void playerControlPausesAndResumesTheSong() throws Exception {
        mp3("a.mp3", "First", "P", "");
        scanned("a.mp3");
        MusicActivity activity = startList();
        row(activity, 0).performClick();
        // The player screen is built from the intent the row click started.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        player.findViewById(R.id.play).performClick();
        assertTrue(mPlayer.isPaused());
        player.findViewById(R.id.play).performClick();
        assertFalse(mPlayer.isPaused());
    }

    @Test
    public void deleteStopsThePlayerThenRemovesTheChosenFilesAndRows() throws Exception {
        mp3("a.mp3", "First", "P", "");
        mp3("b.mp3", "Second", "Q", "");
        scanned("a.mp3", "b.mp3");
        MusicActivity activity = startList();
        row(activity, 1).performClick();
        // getPlayNum is the list position of the playing song, here 1.
        assertEquals(1, mPlayer.getPlayNum());

        // After choose, a row tap selects instead of playing; delete then runs until the done
        // dialog shows.
        shadowOf(activity).clickMenuItem(R.id.choose);
        row(activity, 1).performClick();
        shadowOf(activity).clickMenuItem(R.id.delete);
        waitFor(() -> doneDialog() != null);

        // -1 because deleting the playing song stopped the player.
        assertEquals(-1, mPlayer.getPlayNum());
        assertEquals(activity.getString(R.string.delete_music_ok), doneDialog());
        assertFalse(new File(mRoot + "/b.mp3").exists());
        assertTrue(new File(mRoot + "/a.mp3").exists());
        assertEquals("[First | P]", rows(activity).toString());
        assertEquals(1, CacheDatabase.getLiteOrm().query(MusicData.class).size());
        assertEquals(1, CacheDatabase.getLiteOrm().query(MediaFileBean.class).size());
    }

    @Test
    public void serviceCallbacksReachTheListAndThePlayerScreen() throws Exception {
        mp3("a.mp3", "First", "P", "Album");
        mp3("b.mp3", "Second", "Q", "");
        scanned("a.mp3", "b.mp3");
        MusicActivity activity = startList();
        row(activity, 0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        TextView title = player.findViewById(R.id.song_name);
        // The title reaches the player screen asynchronously through the service.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("First", title.getText().toString());
        assertEquals("P-Album", ((TextView) player.findViewById(R.id.songText)).getText().toString());

        // onTime each second: about half of the 4 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ProgressBar rowProgress = row(activity, 0).findViewById(R.id.music_progress);
        assertEquals(View.VISIBLE, rowProgress.getVisibility());
        // After 2 s of a 4 s song the progress must be at least 25, and the row and the player
        // view must show the same value.
        assertTrue(rowProgress.getProgress() >= 25);
        assertEquals(rowProgress.getProgress(), ((InteractivePlayerView) player.findViewById(R.id.ipv)).getProgress());

        // the row's button pauses (onPause), then resumes
        row(activity, 0).findViewById(R.id.music_state).performClick();
        idle();
        assertTrue(mPlayer.isPaused());
        // Resumed here, so the remaining 2.5 s play the song to its end.
        row(activity, 0).findViewById(R.id.music_state).performClick();
        // the song ends: onCompletion, then the next one plays (onIsPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.music_progress).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.music_progress).getVisibility());
        // the last song ends: onExit, no playing row left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.music_progress).getVisibility());
    }

    @Test
    public void playerCoverIsTheNextScannedImageKeptAcrossVisitsAndBlurred() throws Exception {
        // Two 40x40 PNGs recorded as scanned images, which the player takes its cover from.
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(mRoot + "/" + name)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CacheDatabase.getLiteOrm().save(new MediaFileBean(mRoot + "/" + name, FileType.IMAGE.ordinal(), 100));
        }
        ActivityController<MusicPlayerActivity> first = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        // There is no view state to wait on, so settle() gives the cover time to load.
        settle();
        first.pause().stop().destroy();
        assertEquals(mRoot + "/a.png", SPUtils.get(first.get(), "music_cover", ""));

        // the next visit starts from the kept cover; "next" picks the one after it
        ActivityController<MusicPlayerActivity> second = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        second.get().findViewById(R.id.next).performClick();
        settle();
        second.pause().stop().destroy();
        assertEquals(mRoot + "/b.png", SPUtils.get(second.get(), "music_cover", ""));

        // the blur averages across the edge between black and white, far pixels stay
        Bitmap half = Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888);
        for (int x = 30; x < 60; x++) {
            for (int y = 0; y < 10; y++) {
                half.setPixel(x, y, Color.WHITE);
            }
        }
        // With radius 10, x=5 and x=55 lie more than 10 pixels from the edge at x=30 and keep
        // their colour. At x=30 the red channel must land between 100 and 160, around half of 255.
        Bitmap blurred = new MusicPlayerPresenter(null).blurRenderScript(half, 10, first.get());
        assertEquals(Color.BLACK, blurred.getPixel(5, 5) | 0xFF000000);
        assertEquals(Color.WHITE, blurred.getPixel(55, 5));
        int edge = Color.red(blurred.getPixel(30, 5));
        assertTrue(edge > 100 && edge < 160);
    }

    /**
     * 25 rounds of a 20 ms sleep and idle, about 0.5 s, for work with no condition to wait on.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private MusicActivity startList() throws Exception {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Songs load off the main thread; rows are read only after the loading view is GONE.
        waitFor(() -> activity.findViewById(R.id.music_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static View row(MusicActivity activity, int position) {
        return Screens.row((ListView) activity.findViewById(R.id.music_list_view), position);
    }

    private static List<String> rows(MusicActivity activity) {
        List<String> rows = new ArrayList<>();
        // One "title | artist" string per adapter row, with each row freshly built.
        for (int i = 0; i < ((ListView) activity.findViewById(R.id.music_list_view)).getAdapter().getCount(); i++) {
            View row = row(activity, i);
            rows.add(((TextView) row.findViewById(R.id.music_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.music_artist)).getText());
        }
        return rows;
    }

    /**
     * 功能:扫描表里的音乐行，如 ScanSD 所记
     */
    private void scanned(String... names) {
        for (String name : names) {
            File file = new File(mRoot + "/" + name);
            // Missing files get 4096 bytes, so they still have a scan row, as gone.mp3 does.
            CacheDatabase.getLiteOrm().save(new MediaFileBean(file.getPath(), FileType.MUSIC.ordinal(), file.exists() ? file.length() : 4096));
        }
    }

    /**
     * 功能:10 个 MPEG-1 Layer III 帧(128 kbps, 44.1 kHz)加 ID3v1 标签(默认 GB2312 编码)
     */
    private void mp3(String name, String title, String artist, String album) throws IOException {
        mp3(name, title, artist, album, "GB2312");
    }

    private void mp3(String name, String title, String artist, String album, String charset) throws IOException {
        // Ten 417-byte frames and then a 128-byte ID3v1 tag make 4298 bytes, all zero at the
        // start.
        byte[] data = new byte[10 * 417 + 128];
        for (int i = 0; i < 10; i++) {
            // Only the 4 header bytes of each frame are written, at 0, 417, ... 3753; the frame
            // bodies stay zero.
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}, 0, data, i * 417, 4);
        }
        // The tag starts at 4170 with TAG.
        int tag = 10 * 417;
        System.arraycopy("TAG".getBytes("ISO-8859-1"), 0, data, tag, 3);
        String[] fields = {title, artist, album};
        // Title, artist and album go into 30-byte slots at 4173, 4203 and 4233, and unused bytes
        // stay zero. Each field must fit its slot in the chosen charset; 歌名 takes 4 bytes in
        // GB2312.
        for (int i = 0; i < 3; i++) {
            byte[] bytes = fields[i].getBytes(charset);
            System.arraycopy(bytes, 0, data, tag + 3 + 30 * i, bytes.length);
        }
        // The last tag byte, at 4297, is set to 0xFF.
        data[data.length - 1] = (byte) 0xFF;
        // Creates folders such as a/ for nested names.
        new File(mRoot + "/" + name).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mRoot + "/" + name)) {
            out.write(data);
        }
    }
}
