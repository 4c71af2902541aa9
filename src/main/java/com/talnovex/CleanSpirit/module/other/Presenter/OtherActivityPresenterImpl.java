/*
 * Backs the document screen using the scan table of MediaFileBean rows. scanOtherPath and delete
 * do their database and file work on a ThreadPoolUtils thread and hand results to the view on the
 * main thread, while updateAllSelectStatus runs inline. The screen's childList and groupList are
 * parallel lists that delete keeps in step as items go. onDestroy clears mView, and the
 * asynchronous callbacks check for null so late results are dropped.
 */
package com.talnovex.CleanSpirit.module.other.Presenter;

import android.content.Context;
import android.util.SparseArray;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.other.OtherActivityView;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能:文档页的业务。数据库和文件操作在 ThreadPoolUtils 的线程上做，结果在主线程交给 view
 */
public class OtherActivityPresenterImpl implements OtherActivityPresenter {
    // 算作文档的种类，也是分组的顺序
    private static final FileType[] DOC_TYPES = {FileType.WORD, FileType.XLS, FileType.PPT, FileType.PDF, FileType.TXT};
    /**
     * Null after onDestroy.
     */
    private OtherActivityView mView;

    public OtherActivityPresenterImpl(OtherActivityView view) {
        this.mView = view;
    }

    /**
     * 功能:从扫描表(MediaFileBean)里按种类取出文档，已不在磁盘上的行删掉；
     * 边找边回调找到的个数，最后按种类分组交给view，一个都没有时回调 showError
     */
    @Override
    public void scanOtherPath(Context context) {
        mView.showProgress();
        // One stream carries two kinds of items: an Integer count after each found file, then a
        // single SparseArray with the groups; onNext tells them apart by type.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                SparseArray<ArrayList<OtherData>> groups = new SparseArray<>();
                int num = 0;
                for (FileType type : DOC_TYPES) {
                    List<MediaFileBean> rows = CacheDatabase.getLiteOrm().query(QueryBuilder.create(MediaFileBean.class)
                            .where("_type = ?", String.valueOf(type.ordinal())));
                    ArrayList<OtherData> children = new ArrayList<>();
                    for (MediaFileBean row : rows) {
                        if (new File(row.getPath()).exists()) {
                            children.add(new OtherData(row.getPath()));
                            // Pre-increment sends 1, 2, 3 and so on, so the view sees the total so
                            // far, counting across all types.
                            subscriber.onNext(++num);
                        } else {
                            // Rows whose file is gone are deleted from the scan table, so later
                            // scans skip them.
                            CacheDatabase.getLiteOrm().delete(row);
                        }
                    }
                    // Empty types get no key, so groups.size() counts only types with files, and
                    // zero means no documents at all.
                    if (children.size() > 0) {
                        // SparseArray keeps its keys sorted, so groups come out in ascending
                        // ordinal order.
                        groups.put(type.ordinal(), children);
                    }
                }
                subscriber.onNext(groups);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        if (mView == null) {
                            return;
                        }
                        if (o instanceof Integer) {
                            mView.scanOtherFileNum((Integer) o);
                            return;
                        }
                        SparseArray<ArrayList<OtherData>> groups = (SparseArray<ArrayList<OtherData>>) o;
                        // hideProgress is called only when there are groups.
                        if (groups.size() == 0) {
                            mView.showError();
                        } else {
                            mView.showVideoList(groups);
                            mView.hideProgress();
                        }
                    }
                });
    }

    @Override
    public void updateAllSelectStatus(ArrayList<ArrayList<OtherData>> list, boolean isSelect) {
        for (ArrayList<OtherData> children : list) {
            for (OtherData data : children) {
                data.setSelect(isSelect);
            }
        }
        mView.refreshList();
    }

    /**
     * 功能:先回调选中的个数，再逐个删除文件和它在扫描表里的行，每删掉一个就在主线程把它从分组里去掉
     * (分组空了连同组名一起去掉)并回调 onDeleteOne，全部做完回调 onDeleteOver；删不掉的取消选中
     */
    @Override
    public void delete(final ArrayList<ArrayList<OtherData>> childList, final ArrayList<Integer> groupList) {
        // The selection is collected on the calling thread before the background work starts, so
        // the count given to onDeleteNum matches what the worker tries.
        final List<OtherData> chosen = new ArrayList<>();
        for (ArrayList<OtherData> children : childList) {
            for (OtherData data : children) {
                if (data.isSelect()) {
                    chosen.add(data);
                }
            }
        }
        mView.onDeleteNum(chosen.size());
        Observable.create(new Observable.OnSubscribe<OtherData>() {
            @Override
            public void call(Subscriber<? super OtherData> subscriber) {
                for (OtherData data : chosen) {
                    // The table row is removed before the file delete is tried, so the row goes
                    // even when the file stays.
                    CacheDatabase.getLiteOrm().delete(WhereBuilder.create(MediaFileBean.class).equals("_path", data.path));
                    if (new File(data.path).delete()) {
                        // Only items whose file was actually deleted reach onNext and are removed
                        // from the lists.
                        subscriber.onNext(data);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OtherData>() {
                    @Override
                    public void onCompleted() {
                        // Clears selection on whatever is left, which includes the items that
                        // could not be deleted.
                        for (ArrayList<OtherData> children : childList) {
                            for (OtherData data : children) {
                                data.setSelect(false);
                            }
                        }
                        if (mView != null) {
                            mView.onDeleteOver();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(OtherData data) {
                        for (int i = 0; i < childList.size(); i++) {
                            // remove uses the item's equals and stops at the first group holding
                            // it.
                            if (childList.get(i).remove(data)) {
                                if (childList.get(i).isEmpty()) {
                                    childList.remove(i);
                                    // i is an int, so this removes by index, which keeps groupList
                                    // parallel to childList; for example, emptying group 1 removes
                                    // the second group key.
                                    groupList.remove(i);
                                }
                                break;
                            }
                        }
                        if (mView != null) {
                            mView.onDeleteOne();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        mView = null;
    }
}
