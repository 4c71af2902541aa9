package com.talnovex.CleanSpirit.module.fileBrowse;

import static com.talnovex.CleanSpirit.module.fileBrowse.S4Storage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.flyco.dialog.entity.DialogMenuItem;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileBrowseActivityTest {

    @After
    public void tearDown() {
        S4Storage.destroyAll();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int row, int id) {
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id).performClick();
    }

    @Test
    public void browsesTheScannedFoldersWithSizesOpensFilesAndGoesBack() throws Exception {
        S4Storage.file("Big/a.jpg", 300000);
        S4Storage.file("Big/b.jpg", 100000);
        S4Storage.file("Big/clip.mp4", 5000);
        S4Storage.file("Big/Sub/n.txt", 2000);
        S4Storage.file("small.doc", 10);
        S4Storage.scan();
        final FileBrowseActivity activity = S4Storage.start(FileBrowseActivity.class, null);
        final ListView list = activity.findViewById(R.id.folder_list);
        final String bigSize = Formatter.formatFileSize(activity, 407000) + "（包含图片、视频、文档)";
        waitFor(() -> list.getChildCount() == 2 && text(list, 0, R.id.time).equals(bigSize));
        assertEquals("Big", text(list, 0, R.id.name));
        assertEquals(Formatter.formatFileSize(activity, 10), text(list, 1, R.id.time));
        assertEquals(activity.getString(R.string.file_browsing), activity.getSupportActionBar().getTitle());
        assertEquals(Formatter.formatFileSize(activity, SDCardUtils.getAllSize() - SDCardUtils.getAvailableSize()),
                ((TextView) activity.findViewById(R.id.space_size)).getText().toString());

        click(list, 0, R.id.root_layout);
        waitFor(() -> list.getChildCount() == 4 && text(list, 3, R.id.time).startsWith(Formatter.formatFileSize(activity, 2000)));
        assertEquals("/Big", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "clip.mp4", "Sub"), Arrays.asList(text(list, 0, R.id.name),
                text(list, 1, R.id.name), text(list, 2, R.id.name), text(list, 3, R.id.name)));

        click(list, 1, R.id.root_layout);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList("file://" + S4Storage.root() + "/Big/a.jpg", "file://" + S4Storage.root() + "/Big/b.jpg"),
                gallery.getStringArrayListExtra("images"));
        assertEquals(1, gallery.getIntExtra("position", -1));
        click(list, 2, R.id.root_layout);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(S4Storage.root() + "/Big/clip.mp4", video.getStringExtra("video_url"));

        click(list, 3, R.id.root_layout);
        waitFor(() -> "/Big/Sub".equals(activity.getSupportActionBar().getTitle()) && list.getChildCount() == 1);
        activity.onBackPressed();
        waitFor(() -> "/Big".equals(activity.getSupportActionBar().getTitle()) && list.getChildCount() == 4);
        activity.onBackPressed();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(activity.getString(R.string.file_browsing), activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertEquals(true, activity.isFinishing());
    }

    private static List<FileBean> fileRows(String relPath) {
        return CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_path = ?", S4Storage.root() + "/" + relPath));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Starts the screen on the storage root, waits for the sizes and enters choose mode with all rows checked. */
    private static FileBrowseActivity chooseAll(int rows) throws Exception {
        final FileBrowseActivity activity = S4Storage.start(FileBrowseActivity.class, null);
        final ListView list = activity.findViewById(R.id.folder_list);
        waitFor(() -> list.getChildCount() == rows && activity.findViewById(R.id.choose_all) != null);
        activity.findViewById(R.id.choose_all).performClick();
        ((CheckBox) activity.findViewById(R.id.check_all)).performClick();
        return activity;
    }

    @Test
    public void deletesTheCheckedRowsKeepingWhiteListedFilesAndTrashingImages() throws Exception {
        S4Storage.file("Keep/white.txt", 3000);
        S4Storage.file("Keep/junk.txt", 5000);
        S4Storage.file("Keep/pic.jpg", 4000);
        S4Storage.file("Gone/x.txt", 1000);
        S4Storage.file("y.txt", 50);
        S4Storage.scan();
        CacheDatabase.getLiteOrm().save(new WhiteCleanBean(S4Storage.root() + "/Keep/white.txt", "white.txt"));
        final FileBrowseActivity activity = chooseAll(3);
        final ListView list = activity.findViewById(R.id.folder_list);
        waitFor(() -> text(list, 0, R.id.time).startsWith(Formatter.formatFileSize(activity, 12000)));

        activity.findViewById(R.id.delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();  // the images question
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("清理完成", message(ShadowDialog.getLatestDialog()));
        assertEquals("1张图片被移到回收站", ShadowToast.getTextOfLatestToast());

        assertEquals(1, list.getCount());
        assertEquals(3000, ((FolderModel) list.getItemAtPosition(0)).getSize());
        assertEquals(Arrays.asList(true, false, false, false, false), Arrays.asList(new File(S4Storage.root(), "Keep/white.txt").exists(),
                new File(S4Storage.root(), "Keep/junk.txt").exists(), new File(S4Storage.root(), "Keep/pic.jpg").exists(),
                new File(S4Storage.root(), "Gone").exists(), new File(S4Storage.root(), "y.txt").exists()));
        assertEquals(1, CacheDatabase.getLiteOrm().query(DeleteImgRecord.class).size());
        assertEquals(0, fileRows("Keep/junk.txt").size() + fileRows("Gone").size() + fileRows("Gone/x.txt").size());
        assertEquals(11 - 9000 / 1024, fileRows("Keep").get(0).getSize());
    }

    @Test
    public void cancelStopsTheDeleteWithoutTheDoneDialog() throws Exception {
        S4Storage.file("A/pic.jpg", 9000);
        S4Storage.file("B/x.txt", 1000);
        S4Storage.scan();
        FileBrowseActivity activity = chooseAll(2);
        activity.findViewById(R.id.delete).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                progress = (ProgressDialog) dialog;
            }
        }
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ProgressDialog shown = progress;
        waitFor(() -> !shown.isShowing());
        assertEquals(ask, ShadowDialog.getLatestDialog());
        assertEquals(true, new File(S4Storage.root(), "A/pic.jpg").exists() && new File(S4Storage.root(), "B/x.txt").exists());
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (new File(((FolderModel) list.getItemAtPosition(i)).getPath()).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Opens a row's menu and returns its labels. */
    static List<String> openMenu(ListView list, String name) {
        click(list, row(list, name), R.id.checkbox);
        ListView menu = S4Storage.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            labels.add(((DialogMenuItem) menu.getItemAtPosition(i)).mOperName);
        }
        return labels;
    }

    @Test
    public void rowMenuActsOnOneItem() throws Exception {
        S4Storage.file("pic.jpg", 2000);
        S4Storage.file("Docs/a.txt", 100);
        S4Storage.file("tencent/MicroMsg/m.txt", 500);
        S4Storage.scan();
        final FileBrowseActivity activity = S4Storage.start(FileBrowseActivity.class, null);
        final ListView list = activity.findViewById(R.id.folder_list);
        waitFor(() -> list.getChildCount() == 3);
        String pic = S4Storage.root() + "/pic.jpg";

        assertEquals(Arrays.asList("删除", "加入白名单", "分享", "保存到相册", "复制到…", "详情："), openMenu(list, "pic.jpg"));
        S4Storage.choose("加入白名单");
        assertEquals(activity.getString(R.string.file_browd_tip), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, CacheDatabase.getLiteOrm().queryCount(QueryBuilder.create(WhiteCleanBean.class).where("_path = ?", pic)));
        assertEquals(View.VISIBLE, list.getChildAt(row(list, "pic.jpg")).findViewById(R.id.white_tag).getVisibility());
        assertEquals(true, openMenu(list, "pic.jpg").contains("移出白名单"));
        S4Storage.choose("移出白名单");
        assertEquals(0, CacheDatabase.getLiteOrm().queryCount(QueryBuilder.create(WhiteCleanBean.class).where("_path = ?", pic)));

        openMenu(list, "pic.jpg");
        S4Storage.choose("分享");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        openMenu(list, "pic.jpg");
        S4Storage.choose("保存到相册");
        waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/pic.jpg").exists());
        openMenu(list, "pic.jpg");
        S4Storage.choose("复制到…");
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveToActivity.class.getName(), copy.getComponent().getClassName());
        assertEquals(pic, copy.getStringExtra("copy_path"));
        openMenu(list, "pic.jpg");
        S4Storage.choose("详情：");
        assertEquals(true, message(ShadowDialog.getLatestDialog()).endsWith(pic));

        openMenu(list, "Docs");
        S4Storage.choose("删除");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_tip3), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("清理完成", message(ShadowDialog.getLatestDialog()));
        assertEquals(false, new File(S4Storage.root(), "Docs").exists());
        assertEquals(2, list.getCount());

        // an app's folder: the delete pauses to ask, and "stop" keeps it
        click(list, row(list, "tencent"), R.id.root_layout);
        waitFor(() -> list.getChildCount() == 1);
        openMenu(list, "MicroMsg");
        S4Storage.choose("删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> message(ShadowDialog.getLatestDialog()).contains("微信的文件夹"));
        AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
        pause.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).isShowing());
        assertEquals(pause, ShadowDialog.getLatestDialog());
        assertEquals(true, new File(S4Storage.root(), "tencent/MicroMsg/m.txt").exists());
    }
}
