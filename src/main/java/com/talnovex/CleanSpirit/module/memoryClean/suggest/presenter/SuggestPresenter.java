/*
 * Actions for the suggestion page. closeApp opens the system app-details screen for the bean's
 * package so the user can stop it there. checkPackageIsRunning reuses
 * BackAppPresenter.isPackageRunning to test whether any process of that package is still listed.
 */
package com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.persenter.BackAppPresenter;

import es.dmoral.toasty.Toasty;

/**
 * 功能:建议页的关闭与运行状态检查
 */
public class SuggestPresenter {

    public boolean checkPackageIsRunning(Context context, String packageName) {
        return BackAppPresenter.isPackageRunning(context, packageName);
    }

    /**
     * 功能:打开应用的系统详情页，由用户强行停止；返回时再检查是否已关闭
     */
    public void closeApp(Context context, BackAppBean bean) {
        // Names the settings app's InstalledAppDetails activity explicitly, with a package: URI,
        // so the details page for exactly that package opens.
        ComponentName componentName = new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(componentName);
        intent.setData(Uri.parse("package:" + bean.getPackageName()));
        // On a device without this settings screen, startActivity throws
        // ActivityNotFoundException, which is shown as a not_support error toast.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toasty.error(context, context.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
        }
    }
}
