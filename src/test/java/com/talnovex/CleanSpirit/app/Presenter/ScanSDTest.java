/*
 * Checks that launching MainActivity runs the SD card scan to the end and fills the tables and
 * events that screens later read. The test subscribes itself on EventBus, counting down a latch on
 * ScanSDCardOKEvent and collecting each ScanOneVideoEvent. It writes five files under external
 * storage, launches the activity, waits for the scan and then queries folder, music and media
 * rows.
 */
package com.talnovex.CleanSpirit.app.Presenter;

import static com.talnovex.CleanSpirit.Screens.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.model.event.ScanOneVideoEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.main.MainActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanSDTest {
    /**
     * Released by the scan-finished event; the test waits on it for up to 20 seconds.
     */
    private final CountDownLatch mOver = new CountDownLatch(1);
    private final List<ScanOneVideoEvent> mVideos = new ArrayList<>();

    @Subscribe
    public void onScanOver(ScanSDCardOKEvent event) {
        mOver.countDown();
    }

    @Subscribe
    public void onVideo(ScanOneVideoEvent event) {
        mVideos.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // a fresh scanner: the launcher of an earlier test may have used the singleton
        Field instance = ScanSD.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Registered after the reset and before the launch, so no event from this test's scan is
        // missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void launcherScanFillsTablesAsScreensQueryThem() throws Exception {
        String root = Environment.getExternalStorageDirectory().getPath();
        // The five files are 2048 and 3072 bytes under MicroMsg, a 5120-byte video, a 500-byte mp3
        // at the top level and one file of unknown type.
        file(root + "/Tencent/MicroMsg/a.jpg", 2048);
        file(root + "/Tencent/MicroMsg/voice/b.mp3", 3072);
        file(root + "/Movies/c.mp4", 5120);
        file(root + "/small.mp3", 500);
        file(root + "/notes.bin", 100);

        Robolectric.setupActivity(MainActivity.class);
        assertTrue(mOver.await(20, TimeUnit.SECONDS));
        assertTrue(ScanSD.getInstance().isScanOver());
        assertTrue(ScanSD.getInstance().isScanMicromsgOver());

        // SDCardPresenter: top-level rows by parent, sizes in KB with folders summed
        List<FileBean> top = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class)
                .where("_parent = ?", SDCardUtils.getSDCardPath()));
        // The four top-level entries are Tencent, Movies, small.mp3 and notes.bin.
        assertEquals(4, top.size());
        // Tencent holds 2048 + 3072 = 5120 bytes, stored as 5. Movies holds 5120 bytes, also 5.
        assertEquals(5, sizeOf(top, root + "/Tencent"));
        assertEquals(5, sizeOf(top, root + "/Movies"));
        // The lower-case pattern still finds /Tencent/MicroMsg because SQLite's LIKE ignores ASCII
        // case.
        List<FileBean> wechat = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class)
                .where("_path LIKE ?", "%/tencent/micromsg"));
        assertEquals(1, wechat.size());
        assertEquals(5, wechat.get(0).getSize());
        // the file rows under a folder are there too
        assertEquals(2, CacheDatabase.getLiteOrm().queryCount(QueryBuilder.create(FileBean.class)
                .where("_parent = ?", root + "/Tencent/MicroMsg")));

        // MusicPresenter: music larger than 1024 bytes
        List<MediaFileBean> music = CacheDatabase.getLiteOrm().query(QueryBuilder.create(MediaFileBean.class)
                .where("_type = ?", String.valueOf(FileType.MUSIC.ordinal())).whereAppendAnd()
                .whereGreaterThan("_size", 1024L));
        // Of the two mp3 files, only b.mp3 at 3072 bytes passes the 1024-byte filter; small.mp3 at
        // 500 does not.
        assertEquals(1, music.size());
        assertEquals(root + "/Tencent/MicroMsg/voice/b.mp3", music.get(0).getPath());
        // media rows: jpg, two mp3, mp4; not the unknown file
        assertEquals(4, CacheDatabase.getLiteOrm().queryCount(MediaFileBean.class));

        assertEquals(1, mVideos.size());
        assertEquals(root + "/Movies/c.mp4", mVideos.get(0).getVideoData().getPath());
        assertEquals(5120, mVideos.get(0).getVideoData().getSize());
        assertEquals("file://" + root + "/Movies/c.thm", mVideos.get(0).getVideoData().getThumbImagePath());
        assertEquals(1, mVideos.get(0).getVideoNum());
    }

    /**
     * Returns the stored size of the row with exactly this path, and fails with the path in the
     * message if there is none.
     */
    private static long sizeOf(List<FileBean> list, String path) {
        for (FileBean bean : list) {
            if (bean.getPath().equals(path)) {
                return bean.getSize();
            }
        }
        throw new AssertionError("no row " + path);
    }
}
