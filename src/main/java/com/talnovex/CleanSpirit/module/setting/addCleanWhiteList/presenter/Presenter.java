package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter;

import android.content.pm.PackageManager;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.model.bean.APPPath;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:添加清理白名单页面的Presenter。
 * intoFolder 在后台列出文件夹的子项，在主线程回调 onScanFolderOver；
 * calculateFolderSize 在后台逐个计算子文件夹的大小（字节）和包含的文件种类，写进同一个 FolderModel 后
 * 发 FolderSizeEvent(下标)，全部算完发 CalculateFolderOverEvent。
 */
public class Presenter {
    private static final String TAG = "WClean - AddCleanWhitePresenter";

    private IView mView;

    /** 每次列目录加一，只回调最后一次的结果 */
    private final AtomicInteger mListId = new AtomicInteger();
    /** 每次计算或停止加一，旧的计算发现编号变了就停下，不再发事件 */
    private final AtomicInteger mCalculateId = new AtomicInteger();

    public Presenter(IView view) {
        mView = view;
    }

    /**
     * 进入文件夹：停止正在进行的大小计算，列出 path 的子项。文件夹的大小先记为 -1（未算出）。
     */
    public void intoFolder(final String path) {
        stopCalculateSize();
        final int listId = mListId.incrementAndGet();
        Observable.create(new Observable.OnSubscribe<ArrayList<FolderModel>>() {
            @Override
            public void call(Subscriber<? super ArrayList<FolderModel>> subscriber) {
                subscriber.onNext(listFolder(path));
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<FolderModel>>() {
                    @Override
                    public void call(ArrayList<FolderModel> list) {
                        // 文件夹本身的大小要等 calculateFolderSize 才知道
                        if (mView != null && listId == mListId.get()) {
                            mView.onScanFolderOver(list, -1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "intoFolder error " + throwable.getMessage());
                    }
                });
    }

    /**
     * 计算 list 里每个文件夹的大小和包含的种类。list 为空时也会发 CalculateFolderOverEvent。
     * parentSize 在这个页面里不用。
     */
    public void calculateFolderSize(final List<FolderModel> list, long parentSize) {
        final int calculateId = mCalculateId.incrementAndGet();
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    FolderModel model = list.get(i);
                    if (model.getType() != FileType.FOLDER) {
                        continue;
                    }
                    long[] sizeAndKinds = new long[2];
                    if (!addFolder(new File(model.getPath()), sizeAndKinds, calculateId)
                            || calculateId != mCalculateId.get()) {
                        return;
                    }
                    model.setSize(sizeAndKinds[0]);
                    model.setContainType((int) sizeAndKinds[1]);
                    EventBus.getDefault().post(new FolderSizeEvent(i));
                }
                if (calculateId == mCalculateId.get()) {
                    EventBus.getDefault().post(new CalculateFolderOverEvent());
                }
            }
        });
    }

    public void stopCalculateSize() {
        mCalculateId.incrementAndGet();
    }

    public void onDestroy() {
        stopCalculateSize();
        mView = null;
    }

    private ArrayList<FolderModel> listFolder(String path) {
        ArrayList<FolderModel> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            FileType type = FileUtils.getFileType(file);
            FolderModel model = new FolderModel();
            model.setPath(file.getAbsolutePath());
            model.setType(type);
            model.setSize(type == FileType.FOLDER ? -1 : file.length());
            model.setAppName(type == FileType.FOLDER ? getAppName(file.getAbsolutePath()) : "");
            list.add(model);
        }
        return list;
    }

    /**
     * 把 folder 下所有文件的大小加到 sizeAndKinds[0]，种类位加到 sizeAndKinds[1]。
     * 计算被停止时返回 false。
     */
    private boolean addFolder(File folder, long[] sizeAndKinds, int calculateId) {
        File[] files = folder.listFiles();
        if (files == null) {
            return true;
        }
        for (File file : files) {
            if (calculateId != mCalculateId.get()) {
                return false;
            }
            if (file.isDirectory()) {
                if (!addFolder(file, sizeAndKinds, calculateId)) {
                    return false;
                }
            } else {
                sizeAndKinds[0] += file.length();
                sizeAndKinds[1] |= getKind(FileUtils.getFileType(file));
            }
        }
        return true;
    }

    /** 文件种类对应 SDCardUtils 的种类位 */
    private static int getKind(FileType type) {
        switch (type) {
            case IMAGE:
                return SDCardUtils.IMAGE;
            case VIDEO:
                return SDCardUtils.VIDEO;
            case MUSIC:
                return SDCardUtils.MUSIC;
            case WORD:
            case XLS:
            case PDF:
            case PPT:
            case TXT:
                return SDCardUtils.DOC;
            default:
                return 0;
        }
    }

    /**
     * 文件夹所属应用的名字：APPPath 里路径相同的条目，取第一个已安装的包对应的名字，
     * 都没装时取描述；没有条目时为空串。
     */
    private String getAppName(String path) {
        String root = SDCardUtils.getSDCardPath();
        if (!path.startsWith(root + "/")) {
            return "";
        }
        String relativePath = path.substring(root.length() + 1);
        PackageManager pm = WeChatCacheApplication.getContext().getPackageManager();
        String des = "";
        for (APPPath appPath : SDCardUtils.getAppPathByPath(relativePath)) {
            if (!relativePath.equalsIgnoreCase(appPath.getPath())) {
                continue;
            }
            if (appPath.getPackages() != null && appPath.getNames() != null) {
                String[] packages = appPath.getPackages().split(",");
                String[] names = appPath.getNames().split(",");
                for (int i = 0; i < packages.length; i++) {
                    try {
                        pm.getPackageInfo(packages[i], 0);
                        return names[i];
                    } catch (PackageManager.NameNotFoundException e) {
                        // 没有安装，看下一个
                    }
                }
            }
            if (des.isEmpty() && appPath.getDes() != null) {
                des = appPath.getDes();
            }
        }
        return des;
    }
}
