/*
 * Lists installed apps the user might want to stop, and opens each one's system app-details screen
 * so it can be stopped there. onCreate first collects launcher and input-method packages; init()
 * then reads installed packages on a worker thread, filters them, queues icon saves as PNG files,
 * and hands the beans to the adapter on the main thread. A clean-button click removes the row,
 * opens the settings details screen, and, while the stored "guide_ok" flag reads false, starts the
 * guide screen 200 ms later. onResume resets the accessibility service's action to NONE and hides
 * the tip layout each time the screen returns to the foreground.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackApp7Bean;
import com.talnovex.CleanSpirit.module.memoryClean.guide.MemoryCleanGuideActivity;
import com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService;
import com.talnovex.CleanSpirit.module.memoryClean.persenter.BackApp7Adapter;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the adapter's row-click listener; init() registers it for both clean_btn and
 * root_layout, but onClickListener acts only on clean_btn.
 */
public class BackApp7Activity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {
    private static final String TAG = "WClean - "+BackApp7Activity.class.getSimpleName();
    private ListView mListView;
    private BackApp7Adapter mAdapter;
    private View mLoadingLayout;
    /**
     * Ten fixed threads run the icon saves queued from init(); the pool is shut down in onDestroy.
     */
    private ExecutorService iconThreadPool = Executors.newFixedThreadPool(10);
    /**
     * Assigned in onCreate and read later from the worker thread inside init().
     */
    private PackageManager pm;

    /**
     * Packages of launchers and input methods, skipped when listing apps.
     */
    private List<String> launcherPackageNames;

    /**
     * Get the packages of all launchers and input methods.
     *
     * @return list of packages to skip
     */
    private List<String> getSkipPackageName() {
        List<String> cacheList = null; // launchers and input methods
        PackageManager pkgMgt = getPackageManager();
        // Activities answering ACTION_MAIN with CATEGORY_HOME are the installed launchers.
        Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);
        // Without a home activity, cacheList is made just before the input methods are added.
        if (ra.size() != 0) {
            cacheList = new ArrayList<>();
        }
        // When ra is empty this loop does not run, so the still-null cacheList is never
        // dereferenced.
        for (int i = 0; i < ra.size(); i++) {
            String packageName = ra.get(i).activityInfo.packageName;
            cacheList.add(packageName);
        }
        // get all input method
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methodList = imm.getInputMethodList();
        // This guarantees a non-null list, so with no launchers and no input methods the caller
        // gets an empty list.
        if (cacheList == null) {
            cacheList = new ArrayList<>();
        }
        for (InputMethodInfo mi : methodList) {
            cacheList.add(mi.getPackageName());
        }
        // A package that is both a launcher and an input method appears twice, which does not
        // change the contains() checks in init().
        return cacheList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.back_app_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mAdapter = new BackApp7Adapter(this);
        mListView = findViewById(R.id.listView);
        mLoadingLayout = findViewById(R.id.loading_layout);

        pm = getPackageManager();
        // This must run before init(), because the filter in init() reads launcherPackageNames.
        launcherPackageNames = getSkipPackageName();
        init();
    }

    private void init() {
        // The body emits one list through onNext and never calls onCompleted; it runs on a
        // ThreadPoolUtils thread and the result is delivered on the main thread.
        Observable.create(new Observable.OnSubscribe<List<BackApp7Bean>>() {
            @Override
            public void call(Subscriber<? super List<BackApp7Bean>> subscriber) {
                List<PackageInfo> packageInfoList;

                // Holding the class monitor serializes this package query with any other code that
                // locks BackApp7Activity.class.
                synchronized (BackApp7Activity.class) {
                    packageInfoList = pm.getInstalledPackages(0);
                }
                List<BackApp7Bean> list = new ArrayList<>();
                //遍历所有应用程序


                for (PackageInfo packageInfo : packageInfoList) {
                    WLog.d(TAG,""+packageInfo.packageName);
                    // The app's own package is never listed.
                    if (packageInfo.packageName.equals("com.talnovex.CleanSpirit")) {
                        continue;
                    }
                    String appName = String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo));
                    // A package is dropped if it is a launcher or input method, or if it has
                    // FLAG_SYSTEM and its label has no Chinese characters, its package starts with
                    // "com.android", its label starts with "Android", or its label contains either
                    // of the two Chinese substrings checked. For example, a system app labeled
                    // "Settings" is dropped, while a non-system app is kept unless it is a
                    // launcher or IME.
                    if ((launcherPackageNames != null && launcherPackageNames.contains(packageInfo.packageName)) ||
                            ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
                                    (!StringUtils.containsChinese(appName) ||
                                            packageInfo.packageName.startsWith("com.android") ||
                                            appName.startsWith("Android") ||
                                            appName.contains("组件") ||
                                            appName.contains("服务")))) {
                        //过滤掉系统应用程序和桌面，还有输入法
                        continue;
                    }

                    String packageName = packageInfo.packageName;
                    WLog.d(TAG,"packageName: "+packageName);
                    // Icons are cached as filesDir/<package>.png, so the exists() check skips
                    // saving again on later visits.
                    String iconPath =getFilesDir() + "/" + packageName + ".png";
                    File iconFile = new File(iconPath);
                    // The icon is written on iconThreadPool, so the bean below may point at a
                    // file that does not exist yet when the list is first shown.
                    if (!iconFile.exists()) {
                        //保存程序的图标
                        saveAppIcon(BackApp7Activity.this, packageInfo, iconPath);
                    }
                    BackApp7Bean backApp7Bean = new BackApp7Bean(iconPath, appName, packageName);
                    list.add(backApp7Bean);

                }
                // The whole filtered list arrives in one emission, so the adapter is filled once.
                subscriber.onNext(list);

            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Action1<List<BackApp7Bean>>() {
                           @Override
                           public void call(List<BackApp7Bean> backApp7Been) {
                               // Click targets are registered before the list is set and the
                               // adapter attached, so the first rows shown already respond.
                               mLoadingLayout.setVisibility(View.GONE);
                               mAdapter.setOnInViewClickListener(R.id.clean_btn, BackApp7Activity.this);
                               mAdapter.setOnInViewClickListener(R.id.root_layout, BackApp7Activity.this);
                               mAdapter.setList(backApp7Been);
                               mListView.setAdapter(mAdapter);
                           }
                       },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged; the loading layout is hidden only on success, so
                        // it stays visible if the load fails.
                        WLog.d(TAG," init ");
                    }
                });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking ends here under the same page name that onResume starts.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("内存清理");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every return to this screen, for example when coming back from the settings
        // details screen.
        MyAccessibilityService.setAction(MyAccessibilityService.State.NONE);
        initUI();
        MobclickAgent.onPageStart("内存清理");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // After finish() on the up button, the superclass result is still returned.
        return super.onOptionsItemSelected(item);
    }

    private void initUI() {
        findViewById(R.id.tip_layout).setVisibility(View.GONE);
        findViewById(R.id.tip_layout).setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Icon saves already queued still finish; the threads end after them.
        iconThreadPool.shutdown();
    }


    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // Drops clicks on positions that no longer exist; with 3 rows left, position 3 returns
        // here.
        if (mAdapter.getList().size() <= position) {
            return;
        }
        switch (v.getId()) {
            case R.id.clean_btn:

                // The bean is read before closeBackApp removes its row, because the removal shifts
                // positions.
                BackApp7Bean data = mAdapter.getList().get(position);
                closeBackApp(data.getPackageName(), position);

                // The flag defaults to false, so the guide is shown on each clean click until the
                // stored value is true.
                Boolean ret = (Boolean) SPUtils.get(getApplicationContext(), "guide_ok", false);
                if (ret != null && !ret) {
                    // The 200 ms sleep runs on a worker thread, and the guide is then started on
                    // the main thread after the settings screen launch has been requested.
                    Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The emitted value is ignored; the subscriber only starts the guide.
                            subscriber.onNext(null);
                        }
                    }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Action1<Boolean>() {
                                          @Override
                                          public void call(Boolean b) {
                                              Intent intent = new Intent(getApplicationContext(), MemoryCleanGuideActivity.class);
                                              startActivity(intent);
                                          }
                                      },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {

                                        }
                                    });
                }
                break;
            default:
                break;
        }
    }

    private void closeBackApp(String packageName, int position) {
        // Targets the system Settings app-details activity by explicit component, and the
        // "package:" URI selects the app; if that activity is absent, the catch shows a "not
        // supported" toast.
        ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(componentName);
        intent.setData(Uri.parse("package:" + packageName));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WLog.d(TAG, "ActivityNotFoundException");
            Toasty.error(BackApp7Activity.this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
        }

        // The row is removed whether or not the settings screen opened.
        mAdapter.remove(position);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 保存 图标
     */

    private void saveAppIcon(final Context context, final PackageInfo packageInfo, final String path) {
        // Loading and writing the icon happen on iconThreadPool, off the Rx worker that builds the
        // list.
        iconThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Drawable appIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                Bitmap bitmap = null;
                try {
                    // Icons that are not BitmapDrawable, such as vector or layered drawables,
                    // throw ClassCastException here, so no file is written and the bean keeps a
                    // path to a missing file.
                    BitmapDrawable bd = (BitmapDrawable) appIcon;
                    bitmap = bd.getBitmap();
                    if (bitmap != null) {
                        saveBitmap(bitmap, path);
                        WLog.d(TAG, "save icon success : " + path);

                    }
                } catch (ClassCastException e) {
                    WLog.d(TAG, "get icon fail !!!!");

                }
            }
        });
    }

    /**
     * Writes only when the file is absent, so an icon already on disk is never overwritten.
     */
    private void saveBitmap(Bitmap bitmap, String pathName) {
        File f = new File(pathName);
        if (!f.exists()) {
            if (bitmap != null) {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(f);
                    // PNG is lossless, so the quality value 90 is ignored by the compressor.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    WLog.d(TAG, e.getMessage());
                } catch (IOException e) {
                    WLog.d(TAG, e.getMessage());
                } finally {
                    // This closes the stream when an exception happened before the close in the
                    // try block; closing an already closed FileOutputStream has no effect.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
