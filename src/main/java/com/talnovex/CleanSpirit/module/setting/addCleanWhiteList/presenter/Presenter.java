/*
 * Reuses the file-browser presenter, changing only how a folder's owning app is named; that name
 * is what appears when a folder is added to the clean whitelist.
 */
package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter;

import android.content.pm.PackageManager;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.model.bean.APPPath;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.utils.SDCardUtils;

/**
 * 功能:添加清理白名单页面的Presenter。列目录、计算大小和种类都与文件浏览相同，
 * 只是文件夹所属应用的名字取已安装的应用，都没装时取描述(白名单的名字里显示)。
 */
public class Presenter extends com.talnovex.CleanSpirit.module.fileBrowse.presenter.Presenter {

    public Presenter(IView view) {
        super(view);
    }

    /**
     * 文件夹所属应用的名字：APPPath 里路径相同的条目，取第一个已安装的包对应的名字，
     * 都没装时取描述；没有条目时为空串。
     */
    @Override
    protected String getAppName(String path) {
        String root = SDCardUtils.getSDCardPath();
        // Only paths under the primary card root resolve: if the root were /sdcard, the path
        // /sdcard/a/b gives the relative path a/b, while /other/x returns an empty string.
        if (!path.startsWith(root + "/")) {
            return "";
        }
        String relativePath = path.substring(root.length() + 1);
        PackageManager pm = WeChatCacheApplication.getContext().getPackageManager();
        String des = "";
        for (APPPath appPath : SDCardUtils.getAppPathByPath(relativePath)) {
            // Packages and names are parallel comma-separated lists, so index i pairs a package
            // with its name; the first installed package across all entries wins.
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
            // The first non-null description is kept as the fallback for when no listed package is
            // installed.
            if (des.isEmpty() && appPath.getDes() != null) {
                des = appPath.getDes();
            }
        }
        return des;
    }
}
