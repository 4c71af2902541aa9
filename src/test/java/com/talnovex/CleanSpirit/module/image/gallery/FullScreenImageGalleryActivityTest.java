package com.talnovex.CleanSpirit.module.image.gallery;

import static com.talnovex.CleanSpirit.Screens.waitForAdvancingClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.RecycleBin.RecycleActivity;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.bean.DeleteImageNumEvent;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode is set so the Bitmap calls in image() really encode a PNG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenImageGalleryActivityTest {

    /** 在存储卡的 DCIM 下生成一张真正的图片，并像扫描那样记入 MediaFileBean */
    static String image(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The row gets the file's real length, which depends on the PNG encoding.
        CacheDatabase.getLiteOrm().save(new MediaFileBean(file.getPath(), FileType.IMAGE.ordinal(), file.length()));
        return file.getPath();
    }

    private static FullScreenImageGalleryActivity open(int position, String... paths) {
        ArrayList<String> images = new ArrayList<>();
        for (String path : paths) images.add("file://" + path);
        Intent intent = new Intent().putStringArrayListExtra("images", images).putExtra("position", position)
                .putExtra("palette_color_type", PaletteColorType.VIBRANT);
        return Robolectric.buildActivity(FullScreenImageGalleryActivity.class, intent).setup().get();
    }

    /** 点浮动按钮展开菜单，再点菜单里的一项 */
    private static void sheet(FullScreenImageGalleryActivity activity, int item) {
        activity.findViewById(R.id.fab).performClick();
        // Lets a second of main-looper time pass so the sheet has finished opening before its
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_sheet).getVisibility());
        activity.findViewById(item).performClick();
    }

    private static String title(FullScreenImageGalleryActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Records the delete events in the order they arrive; each handler is synchronized because
     * EventBus may post from a thread other than the test's.
     */
    public static class Events {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public synchronized void on(DeleteImageNumEvent e) { got.add("num " + e.getNum()); }

        @Subscribe
        public synchronized void on(DeleteSingeImageEvent e) { got.add(e.getPath()); }
    }

    @Test
    public void pagesWithTitle() throws Exception {
        // The title is one-based: position 1 of three images shows "2 of 3".
        FullScreenImageGalleryActivity activity = open(1, image("a.png"), image("b.png"), image("c.png"));
        assertEquals("2 of 3", title(activity));
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.vp);
        pager.setCurrentItem(2);
        assertEquals("3 of 3", title(activity));
    }

    @Test
    public void deleteMovesToRecycleBinThenClosesAfterLast() throws Exception {
        String a = image("a.png");
        String b = image("b.png");
        Events events = new Events();
        EventBus.getDefault().register(events);
        FullScreenImageGalleryActivity activity = open(0, a, b);

        // Deletes the first image; the wait ends when the title counts one image left.
        sheet(activity, R.id.fab_delete);
        waitForAdvancingClock(() -> "1 of 1".equals(title(activity)));
        // Unregistered before the checks, so events from the later deletes are not recorded.
        EventBus.getDefault().unregister(events);
        assertFalse(new File(a).exists());
        // The record keeps the old path and the file's new place in the bin, and that file must
        // exist.
        List<DeleteImgRecord> records = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
        assertEquals(1, records.size());
        assertEquals(a, records.get(0).getOldPath());
        assertTrue(new File(records.get(0).getNewPath()).exists());
        List<MediaFileBean> rows = CacheDatabase.getLiteOrm().query(MediaFileBean.class);
        assertEquals(1, rows.size());
        assertEquals(b, rows.get(0).getPath());
        assertEquals("[num 1, file://" + a + "]", events.got.toString());

        // 回收站列出这条记录
        RecycleActivity bin = Robolectric.setupActivity(RecycleActivity.class);
        assertEquals(1, ((android.widget.ListView) bin.findViewById(R.id.listView)).getAdapter().getCount());

        // 1.5秒内再删只提示稍候；之后删掉最后一张就关闭
        sheet(activity, R.id.fab_delete);
        assertEquals(activity.getString(R.string.back_to_up_page), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(b).exists());
        // A real 1.6 s wait, past the 1.5 s window in which a repeat delete only shows the toast.
        Thread.sleep(1600);
        sheet(activity, R.id.fab_delete);
        waitForAdvancingClock(() -> activity.isFinishing());
        assertFalse(new File(b).exists());
    }

    @Test
    public void swipeWhileADeleteIsUnderWay() throws Exception {
        String a = image("a.png");
        FullScreenImageGalleryActivity activity = open(0, a, image("b.png"), image("c.png"));
        sheet(activity, R.id.fab_delete);
        for (int i = 0; i < 500 && new File(a).exists(); i++) Thread.sleep(20);   // the worker is done, its result not yet shown
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2);
        waitForAdvancingClock(() -> "2 of 2".equals(title(activity)));
    }

    @Test
    public void saveCopiesToAlbum() throws Exception {
        String a = image("a.png");
        FullScreenImageGalleryActivity activity = open(0, a);
        sheet(activity, R.id.fab_save);
        waitForAdvancingClock(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.save_image_ok), ShadowToast.getTextOfLatestToast());
        // The saved copy goes to DCIM/Camera under the same name and must match the source's
        // length.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/a.png");
        assertEquals(new File(a).length(), camera.length());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        FullScreenImageGalleryActivity activity = open(0, image("a.png"));
        sheet(activity, R.id.fab_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talnovex.CleanSpirit.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/DCIM/a.png"));
    }

    /**
     * Searches the whole view tree depth first; |= keeps going after a match and returns whether
     * any TextView shows the text.
     */
    private static boolean showsText(View view, String text) {
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= showsText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void tooltipOnlyOnFirstVisit() throws Exception {
        String a = image("a.png");
        FullScreenImageGalleryActivity first = open(0, a);
        assertTrue(showsText(first.getWindow().getDecorView(), "这是重要图片吗?"));
        // A second screen opened on the same image must not show the tooltip again.
        FullScreenImageGalleryActivity second = open(0, a);
        assertFalse(showsText(second.getWindow().getDecorView(), "这是重要图片吗?"));
    }

    @Test
    public void imageThatFailsToLoadAsksToDelete() throws Exception {
        // No file exists at this path, so loading fails; the screen must show an alert with the
        // video_no_show message, and its positive button must finish the screen.
        FullScreenImageGalleryActivity activity = open(0, "/sdcard/none.jpg");
        waitForAdvancingClock(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.video_no_show),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAdvancingClock(() -> activity.isFinishing());
    }
}
