/*
 * Searches the primary card and, when present, the external card for files and folders whose name,
 * modification time, type and size fit the given limits. search() builds a SearchTask holding the
 * criteria and runs it on the ThreadPoolUtils pool. The task lists the top-level entries of each
 * card, walks each one depth-first, and posts progress and the final list to the main thread
 * through mHandler. stopSearch() sets the current task's own stop flag, so a stopped task walks no
 * further and the runnables it has already posted deliver nothing.
 */
package com.talnovex.CleanSpirit.module.search.prenster;

import android.os.Handler;
import android.os.Looper;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;
import com.talnovex.CleanSpirit.module.search.view.SearchView;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能:在存储卡上按名字、文件类型、修改日期和大小搜索文件。在工作线程遍历, 进度和结果在主线程回调。
 */
public class SearchPresenter {
    private final SearchView mView;
    /**
     * Bound to the main looper, so every SearchView callback posted from the worker runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because search() clears it on the caller thread and the finished task sets it back
     * on the main thread; it starts true since no search is running yet.
     */
    private volatile boolean isStop = true;
    private SearchTask mTask;

    public SearchPresenter(SearchView view) {
        mView = view;
    }

    /**
     * 没有搜索在进行时为true
     */
    public boolean isStop() {
        return isStop;
    }

    /**
     * 停止正在进行的搜索, 它的结果不再回调
     */
    public void stopSearch() {
        // Only the latest task is reachable here; setting its flag also silences the progress and
        // result runnables it has already posted, because they check the same flag.
        if (mTask != null) {
            mTask.stop = true;
        }
        isStop = true;
    }

    /**
     * @param fileName  名字包含的文字(不分大小写), ""不限
     * @param fileTypes 文件类型, 空不限; 选了类型时不搜文件夹
     * @param bigDate   修改时间上限(毫秒)
     * @param smallData 修改时间下限(毫秒), -1不限
     * @param bigSize   大于的字节数, -1不限
     * @param smallSize 小于的字节数; 只限制文件, 不限制文件夹
     */
    public void search(String fileName, List<FileType> fileTypes, long bigDate, long smallData, long bigSize, long smallSize) {
        isStop = false;
        // The query is lower-cased once so match() can do a case-insensitive contains against each
        // lower-cased file name; the types list is copied so later changes by the caller cannot
        // reach the worker.
        mTask = new SearchTask(fileName.toLowerCase(), new ArrayList<>(fileTypes), bigDate, smallData, bigSize, smallSize);
        ThreadPoolUtils.getThread().execute(mTask);
    }

    private class SearchTask implements Runnable {
        private final String name;
        private final List<FileType> types;
        private final long bigDate, smallDate, bigSize, smallSize;
        private final List<SearchBean> result = new ArrayList<>();
        volatile boolean stop = false;

        SearchTask(String name, List<FileType> types, long bigDate, long smallDate, long bigSize, long smallSize) {
            this.name = name;
            this.types = types;
            this.bigDate = bigDate;
            this.smallDate = smallDate;
            this.bigSize = bigSize;
            this.smallSize = smallSize;
        }

        @Override
        public void run() {
            // The card roots themselves are never matched, only their children and everything
            // below them.
            List<File> tops = new ArrayList<>();
            addChildren(new File(SDCardUtils.getSDCardPath()), tops);
            if (SDCardUtils.hasExtSdPath()) {
                addChildren(new File(SDCardUtils.getExtSDCardPath()), tops);
            }
            for (int i = 0; i < tops.size() && !stop; i++) {
                walk(tops.get(i));
                // Progress counts finished top-level entries, not files: with 4 entries it reports
                // 25, 50, 75 and 100; with none the loop is skipped and only the result is posted.
                final int progress = (i + 1) * 100 / tops.size();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stop) {
                            mView.onProgress(progress);
                        }
                    }
                });
            }
            // Posted after the loop, so on the main queue it follows every progress post; the
            // worker adds nothing to result after this point.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stop) {
                        isStop = true;
                        mView.onSearch(result);
                    }
                }
            });
        }

        /**
         * listFiles gives null for regular files and unreadable folders, which adds nothing;
         * sorting by path gives a stable alphabetical order.
         */
        private void addChildren(File folder, List<File> list) {
            File[] children = folder.listFiles();
            if (children != null) {
                Arrays.sort(children);
                list.addAll(Arrays.asList(children));
            }
        }

        /**
         * The entry itself is matched before descending, so a matching folder comes before its
         * contents in the result; the stop check on each entry ends the walk soon after
         * stopSearch.
         */
        private void walk(File file) {
            if (stop) {
                return;
            }
            if (match(file)) {
                result.add(new SearchBean(file));
            }
            List<File> children = new ArrayList<>();
            addChildren(file, children);
            for (File child : children) {
                walk(child);
            }
        }

        private boolean match(File file) {
            if (!file.getName().toLowerCase().contains(name)) {
                return false;
            }
            long modified = file.lastModified();
            // A smallDate of -1 lets every timestamp of 0 or more through the lower bound.
            if (modified < smallDate || modified > bigDate) {
                return false;
            }
            // Folders skip the size test; they are listed only when no type is chosen and the name
            // filter is non-empty, so an empty query returns files alone.
            if (file.isDirectory()) {
                return types.isEmpty() && !name.isEmpty();
            }
            if (!types.isEmpty() && !types.contains(FileUtils.getFileType(file))) {
                return false;
            }
            // Both bounds are strict: with bigSize 1024 and smallSize 10240, a 5000-byte file
            // matches but a 1024-byte one does not; bigSize -1 admits empty files.
            return file.length() > bigSize && file.length() < smallSize;
        }
    }
}
