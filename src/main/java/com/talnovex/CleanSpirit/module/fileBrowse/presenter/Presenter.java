/*
 * Runs file browsing off the main thread. intoFolder builds a folder's rows from scan records and
 * cached sizes. calculateFolderSize walks each row on disk and caches what it finds, and delete
 * removes paths one by one. Every result goes back through a main-looper Handler, either to IView
 * or as EventBus events. onDestroy nulls mView, so each posted callback checks it first; starting
 * a new calculation flags the previous one, so the replaced task stops posting results.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.module.depthCleanUp.bean.CleanSkipImageEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.utils.DeleteFolderUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:文件浏览。文件夹内容来自扫描得到的FileBean记录, 大小在后台计算, 删除交给DeleteFolderUtils。
 * 结果都在主线程回调。
 */
public class Presenter {
    private IView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the main thread and read by the delete worker; isStopClean combines it with
     * SDCardUtils' own flag.
     */
    private volatile boolean isStopClean = false;
    /**
     * calculateFolderSize flags this task to stop before replacing it.
     */
    private CalculateTask mCalculateTask; //正在进行的大小计算

    public Presenter(IView view) {
        mView = view;
    }

    /**
     * 切换存储卡, 之前的大小计算停止
     */
    public void setStoragePath(String rootPath) {
        // The previous walk is only flagged, not awaited; its loop exits at its next stop check.
        stopCalculateSize();
    }

    /**
     * 列出path下的文件和文件夹, 完成后回调onScanFolderOver
     */
    public void intoFolder(final String path) {
        // Runs on the shared pool, so the record query and the per-row cache lookups stay off the
        // main thread.
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FolderModel> list = new ArrayList<>();
                long childrenSize = 0;
                for (FileBean bean : CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_parent = ?", path))) {
                    FileType type = FileUtils.getFileType(new File(bean.getPath()));
                    // The record size is multiplied by 1024 into FolderModel's bytes, e.g. 10
                    // becomes 10240; a folder then takes its cached size instead, if one exists.
                    FolderModel model = new FolderModel(bean.getPath(), type, bean.getSize() * 1024);
                    if (type == FileType.FOLDER) {
                        FolderSizeModel cache = getSizeCache(bean.getPath());
                        if (cache != null) {
                            model.setSize(cache.getSize());
                            model.setContainType(cache.getContainType());
                        }
                        // Only folders get an app-name lookup; files keep the empty default.
                        model.setAppName(getAppName(bean.getPath()));
                    }
                    // The sum uses each row's possibly cached size, and it becomes the folder size
                    // when neither a cache row nor the folder's own record exists.
                    childrenSize += model.getSize();
                    list.add(model);
                }
                // 文件夹大小: 缓存的, 其次是扫描记录的, 都没有时为内容之和
                long size = childrenSize;
                FolderSizeModel cache = getSizeCache(path);
                List<FileBean> self = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_path = ?", path));
                if (cache != null) {
                    size = cache.getSize();
                } else if (self.size() > 0) {
                    // The folder's own scan record, scaled by 1024; if several rows match, only
                    // the first is used.
                    size = self.get(0).getSize() * 1024;
                }
                final long folderSize = size;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mView is null after onDestroy, and the listing is then dropped.
                        if (mView != null) {
                            mView.onScanFolderOver(list, folderSize);
                        }
                    }
                });
            }
        });
    }

    /**
     * 在后台计算list中每一项的大小, 每算完一项发FolderSizeEvent和ScanProgressEvent, 全部完成发CalculateFolderOverEvent
     */
    public void calculateFolderSize(List<FolderModel> list, long parentSize) {
        stopCalculateSize();
        // The task iterates its own copy of list but looks rows up in the original list, so a row
        // removed from it meanwhile gets no FolderSizeEvent.
        mCalculateTask = new CalculateTask(list);
        ThreadPoolUtils.getThread().execute(mCalculateTask);
    }

    public void stopCalculateSize() {
        // Sets a flag only; nothing happens when no calculation has been started.
        if (mCalculateTask != null) {
            mCalculateTask.stop = true;
        }
    }

    /**
     * 删除paths, 进度通过IView回调
     */
    public void delete(final List<String> paths) {
        // Both stop flags are cleared first, so a stop left over from an earlier delete does not
        // end this one at once.
        isStopClean = false;
        SDCardUtils.resetStopClean();
        // Called before the worker starts, so it comes before every cleaningNum.
        mView.beginClean(paths.size());
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                long cleanSize = 0;
                int imageNum = 0;
                // The stop check runs before each path, so a stop takes effect between paths; the
                // path being deleted finishes.
                for (int i = 0; i < paths.size() && !isStopClean(); i++) {
                    final String path = paths.get(i);
                    final DeleteFolderUtils.DeleteResult result = DeleteFolderUtils.getInstance().deleteAndRemoveFile(path);
                    // Totals build up across paths, e.g. two paths freeing 100 and 50 bytes give
                    // cleanSize 150.
                    cleanSize += result.size;
                    imageNum += result.imageNum;
                    // 1-based count of processed paths, captured for the posted callback, e.g. the
                    // third path reports 3 of paths.size().
                    final int num = i + 1;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.cleaningNum(num, paths.size(), path, result.mode, result.size);
                            }
                        }
                    });
                }
                // Posted from the worker thread at most once per delete, only if some images were
                // moved.
                if (imageNum > 0) {
                    EventBus.getDefault().post(new CleanSkipImageEvent(imageNum));
                }
                final boolean stopped = isStopClean();
                isStopClean = stopped;
                SDCardUtils.resetStopClean();
                final long size = cleanSize;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            // After a stop, onStopClean comes first; cleanOver is called either
                            // way, with the bytes freed so far.
                            if (stopped) {
                                mView.onStopClean();
                            }
                            mView.cleanOver(size);
                        }
                    }
                });
            }
        });
    }

    public void stopClean() {
        isStopClean = true;
    }

    /**
     * 用户是否停止了删除(取消按钮或暂停对话框里的停止)
     */
    public boolean isStopClean() {
        // True if either this presenter's flag or SDCardUtils' shared flag is set.
        return isStopClean || SDCardUtils.isStopClean();
    }

    public void onDestroy() {
        // Ends any sizing walk and any delete loop at their next checks; with mView null, pending
        // posted callbacks do nothing.
        stopCalculateSize();
        isStopClean = true;
        mView = null;
    }

    /**
     * 文件夹所属应用的名字, 没有时为空
     */
    protected String getAppName(String path) {
        // intoFolder calls this for each folder row, and subclasses may override it.
        return DeleteFolderUtils.getAppName(path);
    }

    private static FolderSizeModel getSizeCache(String path) {
        // Returns the first cached row for path, or null if there is none; since path is the
        // primary key, there is at most one.
        List<FolderSizeModel> list = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FolderSizeModel.class).where("_path = ?", path));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 计算一个列表的大小
     */
    private class CalculateTask implements Runnable {
        /**
         * The caller's list, read only on the main thread to find a row's current index.
         */
        private final List<FolderModel> list;
        /**
         * Private snapshot that the worker iterates, so changes to list during the walk don't
         * disturb the loop.
         */
        private final List<FolderModel> models;
        /**
         * Set from the main thread. The worker checks it between items and at every recursion
         * step, and each posted callback checks it too.
         */
        volatile boolean stop = false;

        CalculateTask(List<FolderModel> list) {
            this.list = list;
            this.models = new ArrayList<>(list);
        }

        @Override
        public void run() {
            for (int i = 0; i < models.size() && !stop; i++) {
                final FolderModel model = models.get(i);
                final long[] size = new long[2]; //大小, 含有的文件种类
                calculate(new File(model.getPath()), size);
                // A stop during the walk leaves partial sums, so the item is neither cached nor
                // reported.
                if (stop) {
                    break;
                }
                // Only folders are cached; files are still reported with their walked size.
                if (model.getType() == FileType.FOLDER) {
                    CacheDatabase.getLiteOrm().save(new FolderSizeModel(model.getPath(), size[0], System.currentTimeMillis(), (int) size[1]));
                }
                // Counts this item as done, e.g. i = 1 of 4 items gives 0.5.
                final float progress = (i + 1) / (float) models.size();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stop) {
                            // Row fields are written on the main thread, the same thread that
                            // binds the list.
                            model.setSize(size[0]);
                            model.setContainType((int) size[1]);
                            int index = list.indexOf(model);
                            // indexOf searches the list's current contents; -1 means the row is
                            // gone, and then only progress is posted.
                            if (index >= 0) {
                                EventBus.getDefault().post(new FolderSizeEvent(index));
                            }
                            EventBus.getDefault().post(new ScanProgressEvent(progress));
                        }
                    }
                });
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Fires only if the task is still not stopped when this runs, so the over
                    // event follows a full run.
                    if (!stop) {
                        EventBus.getDefault().post(new CalculateFolderOverEvent());
                    }
                }
            });
        }

        /**
         * Depth-first walk: anything for which listFiles returns non-null is summed through its
         * children; anything else adds its length and ORs its type's bit into size[1]. For
         * example, a folder holding a 2048-byte image and a 1024-byte text file gives size[0] 3072
         * and the IMAGE and DOC bits.
         */
        private void calculate(File file, long[] size) {
            // Checked at every call, so a stop ends deep walks quickly; run discards the partial
            // sums.
            if (stop) {
                return;
            }
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    calculate(child, size);
                }
                // Directories add no length of their own, so an empty directory contributes
                // nothing.
                return;
            }
            size[0] += file.length();
            switch (FileUtils.getFileType(file)) {
                case IMAGE:
                    size[1] |= SDCardUtils.IMAGE;
                    break;
                case VIDEO:
                    size[1] |= SDCardUtils.VIDEO;
                    break;
                case MUSIC:
                    size[1] |= SDCardUtils.MUSIC;
                    break;
                case WORD:
                // All document types share the single DOC bit; types not listed here set no bit.
                case XLS:
                case PDF:
                case PPT:
                case TXT:
                    size[1] |= SDCardUtils.DOC;
                    break;
                default:
                    break;
            }
        }
    }
}
