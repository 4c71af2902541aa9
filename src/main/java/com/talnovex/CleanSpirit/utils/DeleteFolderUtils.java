/*
 * Deletes a file or folder tree for the cleaner and keeps the cached file records and folder sizes
 * in step. deleteAndRemoveFile loads the white list and may pause to ask the user through EventBus
 * events. It then walks the tree with delete, which copies images to the trash before removing
 * them and adds up the freed bytes in a DeleteResult. The worker thread blocks in ask on
 * mAnswerLock until a dialog calls answer or the stop flag in SDCardUtils is set. A folder that
 * stays has its stored size reduced by what was removed under it, and updateParentSize then
 * subtracts the total from each ancestor.
 */
package com.talnovex.CleanSpirit.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.model.bean.APPPath;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能:删除文件或文件夹, 并同步缓存数据库
 * 清理白名单里的路径不删; 图片先移到回收站再删; 删除app的文件夹前暂停询问(PauseCleanEvent),
 * 文件夹里有图片时让用户选择是否一起删除(PauseForChooseEvent)。在工作线程里调用。
 */
public class DeleteFolderUtils {
    private static final String TAG = "WClean - DeleteFolderUtils";

    /**
     * The mode is chosen after the walk: it is DELETE_ANY only when the given path no longer
     * exists on disk.
     */
    public enum DeleteMode {
        DELETE_ANY,  //整个路径都删掉了
        DELETE_PART  //只删了一部分(白名单、用户保留或中途停止)
    }

    /**
     * 一个路径的删除结果
     */
    public static class DeleteResult {
        public DeleteMode mode;
        public long size;      //删掉的字节数
        public int imageNum;   //移到回收站的图片数
    }

    /**
     * One shared instance, so the dialogs that call answer wake the same worker that is waiting in
     * ask.
     */
    private static DeleteFolderUtils sInstance;
    private final Object mAnswerLock = new Object();
    /**
     * null means no answer yet. It is read and written only while holding mAnswerLock, by the
     * worker in ask and by the UI thread in answer.
     */
    private Boolean mAnswer;  //用户对暂停询问的回答

    private DeleteFolderUtils() {
    }

    public static synchronized DeleteFolderUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DeleteFolderUtils();
        }
        return sInstance;
    }

    /**
     * 删除path(文件或文件夹), 删除对应的FileBean、MediaFileBean记录, 并减小上级文件夹的大小
     */
    public DeleteResult deleteAndRemoveFile(String path) {
        DeleteResult result = new DeleteResult();
        File file = new File(path);
        Set<String> whitePaths = new HashSet<>();
        // The white list is read again from the database on every call, and paths are compared as
        // exact strings.
        for (WhiteCleanBean bean : CacheDatabase.getLiteOrm().query(WhiteCleanBean.class)) {
            whitePaths.add(bean.getPath());
        }
        boolean deleteImage = true;
        // A plain file or a white-listed folder skips both questions, so for a file deleteImage
        // stays true.
        if (file.isDirectory() && !whitePaths.contains(path)) {
            String appName = getAppName(path);
            // app的数据文件夹, 先问用户是否继续
            if (!appName.isEmpty() && !ask(new PauseCleanEvent("“" + file.getName() + "”是" + appName + "的文件夹，删除后" + appName + "的数据可能丢失，是否继续？"))) {
                // Declining here returns before anything is touched: size is 0 and no database row
                // changes.
                result.mode = DeleteMode.DELETE_PART;
                return result;
            }
            List<String> images = new ArrayList<>();
            // Images inside white-listed subtrees are not counted, because findImages stops at
            // those paths just as delete does.
            findImages(file, whitePaths, images);
            if (!images.isEmpty()) {
                // The first image is the dialog's preview. A "keep" answer makes delete leave
                // every image, so each folder that holds one also stays.
                deleteImage = ask(new PauseForChooseEvent(images.get(0),
                        "文件夹里有" + images.size() + "张图片，删除后可在回收站找回，是否一起删除？", appName, images));
            }
        }
        delete(file, whitePaths, deleteImage, result);
        // For example, if one white-listed file remains inside the folder, the folder still exists
        // and the mode is DELETE_PART.
        result.mode = file.exists() ? DeleteMode.DELETE_PART : DeleteMode.DELETE_ANY;
        WLog.d(TAG, "delete " + path + " " + result.mode + " " + result.size);
        // 留下的文件夹自身的大小在delete里已经减过
        updateParentSize(path.substring(0, path.lastIndexOf("/")), -result.size);
        return result;
    }

    /**
     * 复制后, 把copied的大小加到parentPath及其上级文件夹上
     */
    public void updateParentSizeAdd(String parentPath, FileBean copied) {
        // FileBean sizes are in KB, so a 3 KB copy adds 3072 bytes. updateSize divides by 1024
        // again for the FileBean rows.
        updateParentSize(parentPath, copied.getSize() * 1024);
    }

    /**
     * 删除中需要用户选择时弹出(在主线程)，回答后删除继续
     */
    public void showUserConfirmDialog(String tip, String currentPath, String fromApp, Activity host, List<String> imagePaths) {
        LinearLayout layout = new LinearLayout(host);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels. The image box below is ten times that, a 160 dp square.
        int padding = (int) (16 * host.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        TextView textView = new TextView(host);
        textView.setText(tip);
        layout.addView(textView);
        ImageView imageView = new ImageView(host);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView, new LinearLayout.LayoutParams(padding * 10, padding * 10));
        // Only currentPath is loaded, scaled and center-cropped to the box, as a preview of the
        // images being asked about.
        Picasso.with(host).load(new File(currentPath)).resize(padding * 10, padding * 10).centerCrop().into(imageView);

        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setTitle(fromApp == null || fromApp.isEmpty() ? host.getString(R.string.tip) : fromApp);
        builder.setView(layout);
        // The dialog cannot be dismissed without a button, because the worker in ask keeps waiting
        // until answer runs or cleaning is stopped.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(true);
            }
        });
        builder.setNegativeButton(R.string.keep, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(false);
            }
        });
        builder.show();
    }

    /**
     * 回答删除中的询问
     */
    public void answer(boolean yes) {
        // notifyAll wakes the worker in ask at once; otherwise it would only see the answer at its
        // next 100 ms timeout.
        synchronized (mAnswerLock) {
            mAnswer = yes;
            mAnswerLock.notifyAll();
        }
    }

    /**
     * 发出询问事件并等待回答; 没有页面接收或清理被停止时按"否"
     */
    private boolean ask(Object event) {
        // With no page subscribed, nobody could answer, so the call returns "no" at once instead
        // of blocking the worker.
        if (!EventBus.getDefault().hasSubscriberForEvent(event.getClass())) {
            return false;
        }
        synchronized (mAnswerLock) {
            // Cleared before posting, so an answer left over from an earlier question is not taken
            // as the reply to this one.
            mAnswer = null;
            EventBus.getDefault().post(event);
            // wait releases the lock, which lets answer run on the UI thread. The 100 ms timeout
            // means a stop is noticed within about that long even without an answer.
            while (mAnswer == null && !SDCardUtils.isStopClean()) {
                try {
                    mAnswerLock.wait(100);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            // A stop with no answer gives false.
            return mAnswer != null && mAnswer;
        }
    }

    /**
     * path所属app的名字, 没有时为""
     */
    public static String getAppName(String path) {
        String root = SDCardUtils.getSDCardPath();
        // The path must lie strictly under the storage root. With root "/storage/emulated/0", the
        // path "/storage/emulated/0/x/y" is looked up as "x/y", while the root itself returns "".
        if (path.length() <= root.length() + 1 || !path.startsWith(root + "/")) {
            return "";
        }
        List<APPPath> appPaths = SDCardUtils.getAppPathByPath(path.substring(root.length() + 1));
        // Only an exact folder match counts, so a subfolder of an app's folder gives "". Names is
        // a comma list, and "A,B" yields "A".
        return appPaths.isEmpty() ? "" : appPaths.get(0).getNames().split(",")[0];
    }

    private void findImages(File file, Set<String> whitePaths, List<String> images) {
        if (whitePaths.contains(file.getPath())) {
            return;
        }
        // listFiles returns null for a plain file, so only non-folders reach the image check.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                findImages(child, whitePaths, images);
            }
        } else if (FileUtils.getFileType(file) == FileType.IMAGE) {
            images.add(file.getPath());
        }
    }

    /**
     * 删除file, 白名单里的和停止后的不删
     *
     * @return 是否删掉了
     */
    private boolean delete(File file, Set<String> whitePaths, boolean deleteImage, DeleteResult result) {
        // Checked for every entry, so after a stop each remaining entry is skipped and reported as
        // not deleted, and each folder holding one stays.
        if (SDCardUtils.isStopClean() || whitePaths.contains(file.getPath())) {
            return false;
        }
        String path = file.getPath();
        File[] children = file.listFiles();
        if (children != null) {  //文件夹
            boolean all = true;
            long before = result.size;
            for (File child : children) {
                // &= does not short-circuit, so the remaining siblings are still deleted after one
                // of them stays.
                all &= delete(child, whitePaths, deleteImage, result);
            }
            // The folder is removed only if every child went. If any child stayed, the folder's
            // own delete is never tried.
            if (!all || !file.delete()) {
                // Example: folder A holds x (100 bytes) and a white-listed y. x is removed, so
                // size rises by 100, and A's stored size drops by 100. Each kept ancestor inside
                // the tree subtracts its own share the same way.
                updateSize(path, -(result.size - before)); //文件夹留下了,减去删掉的部分
                return false;
            }
        } else {
            // Read before deleting, since the length of a removed file is 0.
            long length = file.length();
            if (FileUtils.getFileType(file) == FileType.IMAGE) {
                if (!deleteImage) {
                    return false;
                }
                // The copy to the trash is made before the original is deleted, and the image is
                // counted at that point.
                FileUtils.moveImgToTrash(WeChatCacheApplication.getContext(), path, file.getName());
                result.imageNum++;
            }
            if (!file.delete()) {
                return false;
            }
            // Bytes are counted only for files that were really removed.
            result.size += length;
            CacheDatabase.getLiteOrm().delete(WhereBuilder.create(MediaFileBean.class).equals("_path", path));
        }
        // Rows keyed by this path are removed for both files and folders. MediaFileBean rows are
        // dropped only for files.
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(FileBean.class).equals("_path", path));
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(FolderSizeModel.class).equals("_path", path));
        return true;
    }

    /**
     * path及其上级文件夹的大小加上size(字节, 可为负)
     */
    private void updateParentSize(String path, long size) {
        // For "/storage/emulated/0/a" this updates "/storage/emulated/0/a", "/storage/emulated/0"
        // and "/storage/emulated", then stops at "/storage", whose only slash is at index 0. A
        // size of 0 does nothing.
        while (size != 0 && path.lastIndexOf("/") > 0) {
            updateSize(path, size);
            path = path.substring(0, path.lastIndexOf("/"));
        }
    }

    /**
     * 一个文件夹在FileBean(KB)和FolderSizeModel(字节)里的大小加上size
     */
    private void updateSize(String path, long size) {
        if (size == 0) {
            return;
        }
        List<FileBean> beans = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_path = ?", path));
        for (FileBean bean : beans) {
            // Bytes become KB by integer division, so -1500 bytes changes the value by -1 KB. Both
            // sizes are floored at 0.
            bean.setSize(Math.max(0, bean.getSize() + size / 1024));
        }
        CacheDatabase.getLiteOrm().save(beans);
        List<FolderSizeModel> models = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FolderSizeModel.class).where("_path = ?", path));
        for (FolderSizeModel model : models) {
            model.setSize(Math.max(0, model.getSize() + size));
        }
        CacheDatabase.getLiteOrm().save(models);
    }
}
