/*
 * Works out, on a pool thread, how storage is split into labelled percentages. The segments are
 * free space, named app folders from cached FileBean rows under the primary and external roots,
 * system, two tencent folders, and other. Each segment is added only when it exceeds 3% of the
 * total size. The finished list is delivered on the main thread to the view's onUpdateChart.
 * getAppName maps a folder path to a label through APPPath entries and the installed package list.
 */
package com.talnovex.CleanSpirit.module.sdcardChart.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.model.bean.APPPath;
import com.talnovex.CleanSpirit.module.sdcardChart.SDCardView;
import com.talnovex.CleanSpirit.module.sdcardChart.bean.SpaceBean;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SDCardPresenter {

  private SDCardView mView;
  private List<APPPath> appPaths;


  public SDCardPresenter(SDCardView view) {
    this.mView = view;
  }

  public void getSDCardRadio(final Context context) {

    // The whole computation runs inside one subscription, so every database query and package
    // lookup stays off the main thread.
    Observable.create(new Observable.OnSubscribe<ArrayList<SpaceBean>>() {
      @Override
      public void call(Subscriber<? super ArrayList<SpaceBean>> sub) {
        ArrayList<SpaceBean> segBeen = new ArrayList<SpaceBean>(10);

        appPaths = SDCardUtils.appPathList;


        Long allSize = SDCardUtils.getAllSize();
        Long canUseSize = SDCardUtils.getAvailableSize();
        // Free fraction of the card, e.g. 16 of 64 gives 0.25, stored as 25.0 below.
        float percentage = (float) canUseSize / allSize;

        List<PackageInfo> packages;

        // The lock is the anonymous OnSubscribe class, so concurrent runs of this method take
        // turns at the installed-package query.
        synchronized (this.getClass()) {
          packages = WeChatCacheApplication.getContext().getPackageManager().getInstalledPackages(0);
        }

        if (percentage > 0.03)
          segBeen.add(new SpaceBean(percentage * 100, WeChatCacheApplication.getContext().getString(R.string.idle)));

        // Top-level folders of the primary card, identified by their _parent column. The external
        // card's rows are appended when one exists.
        List<FileBean> tlist = CacheDatabase.getLiteOrm().

            query(QueryBuilder.create(FileBean.class)

                .where("_parent = ?",

                    SDCardUtils.getSDCardPath()));

        if (SDCardUtils.hasExtSdPath()) {

          List<FileBean> tmp = CacheDatabase.getLiteOrm().

              query(QueryBuilder.create(FileBean.class).
                  where("_parent = ?",
                      SDCardUtils.getExtSDCardPath()));

          tlist.addAll(tmp);
        }
        int tempSize;
        Long sdHasUse = 0L;
        long hasCountSize = 0L;
        // sdHasUse sums every top-level row, tencent folders included, so the system figure below
        // excludes them all. Sizes are multiplied by 1024 before being compared with allSize.
        for (FileBean fileBean : tlist) {
          sdHasUse += fileBean.getSize() * 1024L;
          if (fileBean.getPath().toLowerCase().contains("tencent")) {
            // Tencent folders are counted separately below
          } else {
            // Length of the row's own root (its parent, the primary or the external card) plus
            // slash, so the substring is the folder path relative to the root, e.g. /sdcard/foo
            // gives foo.
            tempSize = (fileBean.getParent() + "/").length();
            String path = fileBean.getPath();
            String tmp = fileBean.getPath().substring(tempSize, path.length());

            String appName = "";

            appName = getAppName(packages, tmp, getAppPath(tmp));

            // Example: a 3 of 64 folder gives 0.047 and a 4.7 segment. A 1 of 64 folder gives
            // 0.016 and is dropped; its size is left out of hasCountSize, so it ends up in other.
            percentage = (float) (fileBean.getSize() * 1024L) / allSize;

            if (percentage > 0.03 && !appName.isEmpty()) {
              segBeen.add(new SpaceBean(percentage * 100, appName));
              hasCountSize += fileBean.getSize() * 1024L;
            }
          }

        }

        // Whatever is neither free nor recorded in the scanned rows, e.g. 64 - 16 - 40 = 8, which
        // gives 12.5.
        Long systemSize = allSize - canUseSize - sdHasUse;
        percentage = (float) (systemSize) / allSize;

        if (percentage > 0.03)
          segBeen.add(new SpaceBean(percentage * 100, WeChatCacheApplication.getContext().getString(R.string.system)));

        Long wechatSize = 0L;
        // Matches any path ending in /tencent/micromsg. The loop keeps the size of the last
        // matching row.
        List<FileBean> tencentList = CacheDatabase.getLiteOrm().

            query(QueryBuilder.create(FileBean.class).
                where("_path LIKE ?",
                    "%/tencent/micromsg")

        );
        if (tencentList != null && tencentList.size() > 0) {
          for (FileBean bean : tencentList)
            wechatSize = bean.getSize() * 1024L;
        }

        percentage = (float) (wechatSize) / allSize;

        if (percentage > 0.03) {
          segBeen.add(new SpaceBean(percentage * 100, WeChatCacheApplication.getContext().getString(R.string.wechat)));
          hasCountSize += wechatSize;
        }

        Long qqSize = 0L;
        tencentList = CacheDatabase.getLiteOrm().

            query(QueryBuilder.create(FileBean.class).
                where("_path LIKE ?", "%/tencent/mobileqq"));

        if (tencentList != null && tencentList.size() > 0) {
          for (FileBean bean : tencentList)
            qqSize = bean.getSize() * 1024L;
        }

        percentage = (float) (qqSize) / allSize;
        if (percentage > 0.03) {
          segBeen.add(new SpaceBean(percentage * 100, "QQ"));
          hasCountSize += qqSize;
        }
        // Since systemSize is allSize - canUseSize - sdHasUse, this reduces to sdHasUse -
        // hasCountSize: scanned space not shown in any named segment. Example: 40 - 30 = 10 of 64
        // gives 15.6.
        percentage = (float) (allSize - canUseSize - systemSize - hasCountSize) / allSize;
        if (percentage > 0.03)
          segBeen.add(new SpaceBean(percentage * 100, WeChatCacheApplication.getContext().getString(R.string.other)));

        sub.onNext(segBeen);
      }
    }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ArrayList<SpaceBean>>() {
          @Override
          public void call(ArrayList<SpaceBean> spaceBeans) {
            // The null check covers the case where no view was given to the constructor.
            if (mView != null) {
              mView.onUpdateChart(spaceBeans);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {

          }
        });
  }

  /**
   * Returns the first non-empty name found while walking the APPPath entries in order. Within an
   * entry, each installed package at index i takes the i-th comma-separated name, so later
   * installed packages overwrite earlier ones. The names list needs at least as many parts as
   * packages. des is reset for every entry, so the fallback is the description from the last entry
   * examined. An empty result makes the caller skip the folder.
   */
  private String getAppName(List<PackageInfo> packages, String tmp, List<APPPath> appPaths) {
    String appName = "";
    String des = "";
    for (APPPath appPath : appPaths) {

      appName = "";
      des = "";
      if (appPath != null) {

        if (appPath.getPackages() == null || appPath.getPackages().isEmpty() || appPath.getNames() == null || appPath.getNames().isEmpty()) {
          // no package info: fall back to the description of a matching path
          if (tmp.equals(appPath.getPath()))
            des = appPath.getDes();

        } else {

          String[] packageNames = appPath.getPackages().split(",");

          for (int i = 0; i < packageNames.length; i++) {
            String packageName = packageNames[i];

            PackageInfo info = getPackageInfo(packageName, packages);

            if (info != null && appPath.getNames() != null)
              appName = appPath.getNames().split(",")[i];
            else {
              if (tmp.equals(appPath.getPath()))
                des = appPath.getDes();
            }

          }
        }

      }
      if (appName != null && !appName.isEmpty()) {
        break;
      }

    }
    if (appName == null || appName.isEmpty())
      appName = des;

    return appName;
  }

  /**
   * Linear scan of the installed packages; returns the first with that exact package name, or null
   * when it is not installed.
   */
  private PackageInfo getPackageInfo(String packageName, List<PackageInfo> packages) {
    PackageInfo ret = null;

    for (PackageInfo packageInfo : packages) {
      String tmp = packageInfo.packageName;

      if (tmp.equals(packageName)) {
        ret = packageInfo;
        break;
      }

    }

    return ret;
  }

  private List<APPPath> getAppPath(String path) {


    return SDCardUtils.getAppPathByPath(path);

  }
}
