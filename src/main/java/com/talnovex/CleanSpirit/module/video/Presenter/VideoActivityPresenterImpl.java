/*
 * Implements the video page's actions over a list of VideoData owned by the caller. delete and
 * save take the selected entries on the calling thread, process them one at a time on a
 * ThreadPoolUtils thread, and emit one item for each success. The main-thread observer then
 * updates the list and reports progress through the view; on completion it clears every selection
 * and reports the end. sort and select-all run synchronously and refresh the view. onDestroy drops
 * the view so later async callbacks are skipped.
 */
package com.talnovex.CleanSpirit.module.video.Presenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.module.video.VideoActivityView;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能:视频页的业务。文件操作在 ThreadPoolUtils 的线程上做，结果在主线程交给 view
 */
public class VideoActivityPresenterImpl implements VideoActivityPresenter {
    /**
     * Set to null by onDestroy; each async observer callback checks it before reporting.
     */
    private VideoActivityView mView;

    public VideoActivityPresenterImpl(VideoActivityView view) {
        this.mView = view;
    }

    /**
     * 功能:先回调选中的个数，再逐个删除文件和扫描表(FileBean、MediaFileBean)里的行，
     * 每删掉一个就在主线程把它从list中去掉并回调 onDeleteOne，全部做完回调 onDeleteOver；
     * 删不掉的留在列表里并取消选中
     */
    @Override
    public void delete(final ArrayList<VideoData> list) {
        // Taken before the work starts, so the worker iterates its own list while the observer
        // removes items from the caller's list on the main thread.
        final List<VideoData> chosen = getSelected(list);
        mView.onDeleteNum(chosen.size());
        Observable.create(new Observable.OnSubscribe<VideoData>() {
            @Override
            public void call(Subscriber<? super VideoData> subscriber) {
                for (VideoData data : chosen) {
                    // Rows in both scan tables that carry this path are removed before the file
                    // itself is deleted.
                    CacheDatabase.getLiteOrm().delete(WhereBuilder.create(FileBean.class).equals("_path", data.getPath()));
                    CacheDatabase.getLiteOrm().delete(WhereBuilder.create(MediaFileBean.class).equals("_path", data.getPath()));
                    // Only a successful delete is emitted. For example, with 3 chosen and 1
                    // failing, the view gets onDeleteNum(3), two onDeleteOne calls and
                    // onDeleteOver, and the failed entry stays in the list, unselected.
                    if (new File(data.getPath()).delete()) {
                        // 缩略图随视频一起删掉
                        new File(data.getThumbImagePath().replace("file://", "")).delete();
                        subscriber.onNext(data);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VideoData>() {
                    @Override
                    public void onCompleted() {
                        // Clears the selection on whatever remains, which after a delete is only
                        // the entries that failed or were never chosen.
                        for (VideoData data : list) {
                            data.setSelect(false);
                        }
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(VideoData data) {
                        // chosen holds the same objects as list, so this removes the exact entry
                        // that was deleted.
                        list.remove(data);
                        if (mView != null) {
                            mView.onDeleteOne();
                        }
                    }
                });
    }

    /**
     * 功能:先回调选中的个数，再把选中的视频逐个复制到相册并通知媒体库，每复制成功一个回调 onSaveOne，
     * 全部做完取消选中并回调 onSaveOver
     */
    @Override
    public void save(final ArrayList<VideoData> list, final Context context) {
        final List<VideoData> chosen = getSelected(list);
        mView.onSaveNum(chosen.size());
        // The worker uses the application context for the media scanner instead of the context
        // that was passed in.
        final Context appContext = context.getApplicationContext();
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                for (VideoData data : chosen) {
                    // A null result means the copy failed; such entries are skipped without a
                    // callback.
                    String newPath = SDCardUtils.copyVideoToGallery(data.getPath());
                    if (newPath != null) {
                        // Scanning the new file lets the gallery and the media store pick it up.
                        MediaScannerConnection.scanFile(appContext, new String[]{newPath}, null, null);
                        subscriber.onNext(newPath);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        for (VideoData data : list) {
                            data.setSelect(false);
                        }
                        if (mView != null) {
                            mView.onSaveOver();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String path) {
                        if (mView != null) {
                            mView.onSaveOne();
                        }
                    }
                });
    }

    /**
     * Keeps list order; an empty result still runs the async flow, which then reports only a count
     * of 0 and the end.
     */
    private List<VideoData> getSelected(List<VideoData> list) {
        List<VideoData> chosen = new ArrayList<>();
        for (VideoData data : list) {
            if (data.isSelect()) {
                chosen.add(data);
            }
        }
        return chosen;
    }

    @Override
    public void sort(final VideoData.SORT_TYPE type, ArrayList<VideoData> list) {
        // Long.compare avoids the overflow that subtracting two longs could cause; for example,
        // BY_SIZE_DES puts a 9-byte entry before a 5-byte one.
        Collections.sort(list, new Comparator<VideoData>() {
            @Override
            public int compare(VideoData a, VideoData b) {
                switch (type) {
                    case BY_LAST_MODIFIED_ASC:
                        return Long.compare(lastModified(a), lastModified(b));
                    case BY_SIZE_DES:
                        return Long.compare(b.getSize(), a.getSize());
                    case BY_SIZE_ASC:
                        return Long.compare(a.getSize(), b.getSize());
                    case BY_LAST_MODIFIED_DES:
                    default:
                        // Descending modification time is also the fallback for any other sort
                        // type.
                        return Long.compare(lastModified(b), lastModified(a));
                }
            }
        });
        // The list is sorted in place on the calling thread, so the refresh shows the new order
        // right away.
        mView.refreshList();
    }

    private static long lastModified(VideoData data) {
        return data.getLastModified();
    }

    @Override
    public void onSelectAllVideo(ArrayList<VideoData> list, boolean isSelect) {
        for (VideoData data : list) {
            data.setSelect(isSelect);
        }
        mView.refreshList();
    }

    @Override
    public void playVideo(Context context, String path, String thumbPath) {
        Intent intent = new Intent();
        intent.putExtra(VideoPlayerActivity.EXTRA_VIDEO_URL, path);
        intent.setClass(context, VideoPlayerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Later async callbacks see null and skip the view.
        mView = null;
    }
}
