/*
 * Robolectric test of the screen that picks folders and files for the clean whitelist. Before each
 * test it clears the scanner singleton and the WhiteCleanBean table, writes DCIM/a.jpg (1000
 * bytes), DCIM/Camera/b.mp4 (2000) and notes.txt (10) under external storage, and registers a
 * Counter on the default EventBus. Tests build the screen, start the ScanSD scan and wait on the
 * counter for size calculations to finish. They check the loading state and the one-time help
 * dialog, sizes with file kinds, what add saves, entering and leaving folders, and opening an
 * image.
 */
package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList;

import static com.talnovex.CleanSpirit.Screens.find;
import static com.talnovex.CleanSpirit.Screens.row;
import static com.talnovex.CleanSpirit.Screens.shown;
import static com.talnovex.CleanSpirit.Screens.tap;
import static com.talnovex.CleanSpirit.Screens.text;
import static com.talnovex.CleanSpirit.Screens.waitFor;
import static com.talnovex.CleanSpirit.Screens.waitForAdvancingClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddCleanWhiteActivityTest {
    /**
     * Absolute external storage root; the test files are written under it and the saved path is
     * compared against it.
     */
    private String mRoot;
    /**
     * Kept so tearDown can destroy the screen once the test is over.
     */
    private ActivityController<AddCleanWhiteActivity> mController;
    /**
     * Registered in setUp and unregistered in tearDown; the first test resets its count before its
     * second launch.
     */
    private final Counter mSizesDone = new Counter();

    /** Counts the CalculateFolderOverEvents, which end each folder's size calculation. */
    public static class Counter {
        /**
         * Only written from the main thread; tests poll it through waitFor.
         */
        int count;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(CalculateFolderOverEvent event) {
            count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        setUpScanner();
        CacheDatabase.getLiteOrm().delete(WhiteCleanBean.class);
        mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        write("DCIM/a.jpg", 1000);
        write("DCIM/Camera/b.mp4", 2000);
        write("notes.txt", 10);
        EventBus.getDefault().register(mSizesDone);
    }

    /** A scanner that has not run: the launcher of an earlier test may have used the singleton. */
    private static void setUpScanner() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails setUp
        // before any test runs.
        Field instance = ScanSD.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** EventBus is static: a screen left registered would get the next test's events. */
    @After
    public void tearDown() {
        // tearDown destroys the controller without checking it, so every test must build one,
        // directly or through startAfterScan, or this throws NullPointerException.
        mController.destroy();
        EventBus.getDefault().unregister(mSizesDone);
    }

    /**
     * Creates missing parent folders and writes a zero-filled file of the given size;
     * FileOutputStream truncates an existing file, which lets a later call resize notes.txt from
     * 10 to 10000 bytes.
     */
    private void write(String relative, int bytes) throws Exception {
        File file = new File(mRoot, relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /** Starts the screen, lets the scan finish, and waits for the root folder's sizes. */
    private AddCleanWhiteActivity startAfterScan() throws Exception {
        // setup() completes the lifecycle before startScan runs, so the screen is already waiting
        // when the scan begins; one event then means the root's sizes are done.
        mController = Robolectric.buildActivity(AddCleanWhiteActivity.class).setup();
        AddCleanWhiteActivity activity = mController.get();
        ScanSD.getInstance().startScan();
        waitFor(() -> mSizesDone.count == 1);
        return activity;
    }

    @Test
    public void waitsForTheScanAndShowsTheHelpOnlyOnce() throws Exception {
        // Built directly rather than through startAfterScan to check the state before any scan:
        // loading view and scan count shown, and no dialog.
        mController = Robolectric.buildActivity(AddCleanWhiteActivity.class).setup();
        AddCleanWhiteActivity activity = mController.get();
        assertTrue(shown(activity.findViewById(R.id.app_loading)));
        assertTrue(shown(activity.findViewById(R.id.scan_app_num)));
        assertNull(ShadowDialog.getLatestDialog());

        // the scan ends with ScanSDCardOKEvent; the screen lists the scan's rows
        ScanSD.getInstance().startScan();
        final ListView list = activity.findViewById(R.id.folder_list);
        // Two rows are expected at the root: DCIM and notes.txt, since Camera lies inside DCIM.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertFalse(shown(activity.findViewById(R.id.app_loading)));
        assertFalse(shown(activity.findViewById(R.id.scan_app_num)));
        // The help dialog appears once the first scan's rows are shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mController.destroy();

        // The second launch resets the dialog shadow, the counter and the scanner, so a null
        // latest dialog after it shows that the help is not shown again.
        ShadowDialog.reset();
        mSizesDone.count = 0;
        setUpScanner();
        startAfterScan();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showsSizesWithKindsAndAddSavesTheRelativePath() throws Exception {
        AddCleanWhiteActivity activity = startAfterScan();
        ListView list = activity.findViewById(R.id.folder_list);

        // The DCIM row is labelled with its name from the app path list, so it is found by that
        // label and not by the plain folder name.
        int dcim = find(list, R.id.name, "DCIM（相机照片)");
        String size = text(row(list, dcim), R.id.time);
        assertTrue(size, size.contains("图片、视频"));
        // DCIM holds 1000 + 2000 = 3000 bytes, a jpg and an mp4, so its size line starts with the
        // formatted 3000 bytes and names both image and video.
        assertTrue(size, size.startsWith(android.text.format.Formatter.formatFileSize(activity, 3000)));

        // Add stores the absolute folder path but a name relative to the root, prefixed with a
        // slash, and the button text changes to the added label.
        tap(list, dcim, R.id.add_btn);
        List<WhiteCleanBean> saved = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);
        assertEquals(1, saved.size());
        assertEquals(mRoot + "/DCIM", saved.get(0).getPath());
        // app_path.txt knows DCIM as the camera's photos
        assertEquals("/DCIM（相机照片)", saved.get(0).getName());
        assertEquals(activity.getString(R.string.added_to_whitelist), text(row(list, dcim), R.id.add_btn));
    }

    @Test
    public void entersFoldersGoesBackAndOpensImages() throws Exception {
        AddCleanWhiteActivity activity = startAfterScan();
        final ListView list = activity.findViewById(R.id.folder_list);
        // Waits until both root rows, positions 0 and 1, are laid out before tapping.
        waitForAdvancingClock(() -> list.getLastVisiblePosition() == 1);

        tap(list, find(list, R.id.name, "DCIM（相机照片)"), R.id.root_layout);
        // Entering DCIM lists its Camera folder and a.jpg.
        waitFor(() -> find(list, R.id.name, "Camera") >= 0 && find(list, R.id.name, "a.jpg") >= 0);

        tap(list, find(list, R.id.name, "a.jpg"), R.id.root_layout);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("file://" + mRoot + "/DCIM/a.jpg", gallery.getStringArrayListExtra("images").get(0));

        // At 10000 bytes notes.txt outgrows DCIM's 3000, so once the root's sizes are recalculated
        // it must appear as the first child.
        write("notes.txt", 10000); // grows meanwhile: its new size puts it first
        activity.onBackPressed();
        // The first back press leaves DCIM; this waits for a total of three folder-size
        // calculations since launch, the last one after returning to the root.
        waitForAdvancingClock(() -> mSizesDone.count == 3 && find(list, R.id.name, "notes.txt") >= 0);
        waitForAdvancingClock(() -> text(list.getChildAt(0), R.id.name).equals("notes.txt"));
        // Back inside a folder returns to its parent; only back at the root finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
