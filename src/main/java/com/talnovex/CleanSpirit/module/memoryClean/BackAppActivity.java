/*
 * Lists background apps and lets the user close them by opening the system app-details screen for
 * each package, either one row at a time or in a one-key chain. The presenter fills the list
 * through updateListVew and flags high-risk apps through discoverMaliceApps; starting a close
 * records the row in mLastCleanPackageIndex before the settings screen opens. On each return to
 * this screen, onResume calls updateList, which removes that row, saves a CloseAppBean and, during
 * a one-key clean, lets closeAppByAuto start the next closable row, so the chain moves one app per
 * return. CloseAppEvent posts over EventBus remove rows by package as well, keeping the pending
 * index in step.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.bean.ClosingAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.guide.MemoryCleanGuideActivity;
import com.talnovex.CleanSpirit.module.memoryClean.guide.OpenAccessibilityGuideActivity;
import com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService;
import com.talnovex.CleanSpirit.module.memoryClean.persenter.BackAppAdapter;
import com.talnovex.CleanSpirit.module.memoryClean.persenter.BackAppPresenter;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.SuggestDealActivity;
import com.talnovex.CleanSpirit.module.memoryClean.view.CleanTopWindow;
import com.talnovex.CleanSpirit.module.receive.HomeWatcherReceiver;
import com.talnovex.CleanSpirit.module.receive.event.HomeEvent;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import wei.mark.standout.StandOutWindow;

/**
 * Acts as the presenter's view, as the adapter's in-row click listener and as the click listener
 * for the one-key button, the accessibility tip and the high-risk tip button.
 */
public class BackAppActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener,
        BackAppView, View.OnClickListener {
    private final static String TAG = "WClean - BackAppActivity";
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private BackAppAdapter mAdapter;
    private ListView mListView;
    private FloatingActionButton mOneKeyClose;
    private View mLoadingLayout;
    /**
     * Stays null unless discoverMaliceApps inflates the high-memory tip; shrinks as matching rows
     * are closed and is handed to SuggestDealActivity as it stands.
     */
    private ArrayList<BackAppBean> mMaliceApps;
    private Button mTipBtn;

    /**
     * Index of the row whose close was last started, or -1 when none is pending. Set by
     * closeBackApp and closeBackAppByDelay, reset to -1 after the row is removed, and moved by
     * onCloseAppEvent when a row is removed there.
     */
    private int mLastCleanPackageIndex = -1;
    /**
     * First visible row seen by the previous onScroll call, compared with the new one to decide
     * whether the one-key button hides or shows.
     */
    private int mPreviousVisibleItem = 0;
    /**
     * Refreshed by initUI on each resume below Android M; on M and above it is never set and stays
     * false.
     */
    private boolean mOpenAccess = false;
    /**
     * True while a one-key clean is running; set in onClick and cleared by closeAppByAuto once no
     * row is left to close.
     */
    private boolean mFastClean = false;

    /**
     * Static, so it holds the receiver registered by the most recently created instance; onDestroy
     * unregisters whatever it refers to.
     */
    private static HomeWatcherReceiver mHomeKeyReceiver = null;
    private BackAppPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_app_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPresenter = new BackAppPresenter(this, this.getApplicationContext());
        // The adapter is attached to the ListView only when updateListVew receives a non-empty
        // list.
        mAdapter = new BackAppAdapter(this);
        mListView = findViewById(R.id.listView);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mPresenter.initSafeAppList(this);

        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("内存清理");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Returning here resets the accessibility service's action to NONE, so it stays out of
        // stop mode until closeBackAppByDelay sets STOP_APP again.
        MyAccessibilityService.setAction(MyAccessibilityService.State.NONE);

        // Runs before initUI, so updateList sees the mOpenAccess value from the previous resume,
        // not one re-read now.
        updateList();
        initUI();
        MobclickAgent.onPageStart("内存清理");
    }

    /**
     * 更新列表
     */
    private void updateList() {
        // Example: after the user taps close on row 2 and comes back, row 2 is removed if its
        // package no longer runs; with accessibility on it is removed without that check.
        if ((mLastCleanPackageIndex > -1)) {
            BackAppBean model = mAdapter.getList().get(mLastCleanPackageIndex);
            if (!mPresenter.checkPackageIsRunning(this, model.getPackageName()) || mOpenAccess) {
                removeListItem();
            }
        }
    }

    /**
     * 移除item.场景：返回前，该进程列表已经消失，移除列表
     */
    private void removeListItem() {
        // The bounds check and the database save run on a pool thread; the list is changed only in
        // the main-thread callback.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // An out-of-range index emits nothing, so no row is removed and
                // mLastCleanPackageIndex keeps its value.
                if (mLastCleanPackageIndex < 0 || mAdapter.getCount() <= mLastCleanPackageIndex) {
                    return;
                }

                // 数据库保存
                CloseAppBean data = new CloseAppBean(mAdapter.getList().get(mLastCleanPackageIndex).getName(),
                        mAdapter.getList().get(mLastCleanPackageIndex).getPackageName());
                CacheDatabase.getLiteOrm().save(data);

                // The index is read here on the pool thread, and the main-thread callback works on
                // this emitted value rather than re-reading the field.
                subscriber.onNext(mLastCleanPackageIndex);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // 如果是高危软件，则消除提示框
                        checkMaliceApp(mAdapter.getList().get(integer).getPackageName());
                        // 消除列表
                        mAdapter.remove(integer);
                        mLastCleanPackageIndex = -1;

                        MobclickAgent.onEvent(BackAppActivity.this, "CloseBackApp");

                        // 列表数据为空显示无进程信息
                        if (0 == mAdapter.getCount()) {
                            // findViewById finds the ViewStub only until it has been inflated, so
                            // the null check keeps a second empty list from inflating it again.
                            ViewStub stub = findViewById(R.id.empty_tip);
                            if (stub != null) {
                                stub.inflate();
                            }
                        }

                        // 开启自动清理
                        closeAppByAuto();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 自动关闭程序
     */
    private void closeAppByAuto() {
        // Example: with rows A (white), B and C, the loop starts a delayed close of B at index 1
        // and stops; if every row is white, nothing is started.
        boolean isClose = false;
        if (mFastClean && mAdapter.getCount() > 0) {
            // 判断是否有可关闭程序
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (!mAdapter.getList().get(i).isWhite()) {
                    // 发送数据，开启关闭后台线程
                    closeBackAppByDelay(mAdapter.getList().get(i).getPackageName(), i);
                    isClose = true;
                    break;
                }
            }
        }

        // The one-key clean ends when nothing is left for it to close.
        if (!isClose) {
            mFastClean = false;
        }

        // 关闭快捷关闭浮动框
        if (!isClose && mOpenAccess) {
            WLog.d(TAG, "close all ~~~~~~~~~~~~~~~~~~~~~~~");
            StandOutWindow.closeAll(getApplicationContext(), CleanTopWindow.class);

            // The one-key button is hidden only when the list is empty, not when all remaining
            // rows are white.
            if (mAdapter.getCount() == 0) {
                mOneKeyClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 从高危列表中删除App
     */
    private void checkMaliceApp(String packageName) {
        // Returns at once when no high-memory tip was shown, since mMaliceApps is then null.
        if (null == mMaliceApps || mMaliceApps.size() == 0) {
            return;
        }

        WLog.d(TAG, "checkMaliceApp");
        // Only the first entry with the package is removed, and the tip text is updated with the
        // new count.
        for (int i = 0; i < mMaliceApps.size(); i++) {
            if (mMaliceApps.get(i).getPackageName().equals(packageName)) {

                mMaliceApps.remove(i);
                if (null != mTipBtn) {
                    mTipBtn.setText(String.format(getString(R.string.memory_high_tip), mMaliceApps.size()));
                }
                break;
            }
        }

        // Once every high-risk app has been closed, the whole tip layout is hidden.
        if (mMaliceApps.size() == 0) {
            View tipLayout = findViewById(R.id.high_memory_tip_layout);
            if (null != tipLayout) {
                tipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes this activity.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs once from onCreate; the EventBus registration made here is what lets onCloseAppEvent
     * and onHomeEvent receive events, and onDestroy undoes it.
     */
    private void init() {
        // 获取后台进程信息
        mPresenter.getBackApps(this);

        // 监听智能关闭事件
        EventBus.getDefault().register(this);

        // 注册监听用户HOME键
        mHomeKeyReceiver = new HomeWatcherReceiver();
        // The platform sends this broadcast when system dialogs are asked to close, such as when
        // the Home key is pressed.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    /**
     * Runs on every resume, so a change made in accessibility settings takes effect when the user
     * comes back; on M and above mOneKeyClose is never looked up.
     */
    private void initUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.tip_layout).setVisibility(View.GONE);
        } else {
            mOpenAccess = mPresenter.isAccessibilitySettingsOn(getApplicationContext());
            mAdapter.setIsOpenAccessibility(mOpenAccess);
            mOneKeyClose = findViewById(R.id.one_key_close_backApp);
            if (!mOpenAccess) {
                findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
                mOneKeyClose.setVisibility(View.GONE);
                // 设置辅助权限
                View view = findViewById(R.id.open_access_tip);
                view.setOnClickListener(this);
            } else {
                // 一键关闭
                findViewById(R.id.tip_layout).setVisibility(View.GONE);
                mOneKeyClose.setVisibility(View.VISIBLE);
                // The scroll listener is set again on each resume with accessibility on, replacing
                // the previous one.
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // detect up scroll view
                        if (firstVisibleItem > mPreviousVisibleItem) {
                            mOneKeyClose.hide(true);
                        }
                        // detect down scroll view
                        else if (firstVisibleItem < mPreviousVisibleItem) {
                            // show fab button with animation
                            mOneKeyClose.show(true);
                        }
                        // set current visible item
                        mPreviousVisibleItem = firstVisibleItem;
                    }
                });
            }

            mOneKeyClose.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any overlay window still open from a one-key clean is closed with the activity.
        StandOutWindow.closeAll(getApplicationContext(), CleanTopWindow.class);

        //反注册EventBus
        EventBus.getDefault().unregister(this);

        // 取消HOME按键监听
        if (null != mHomeKeyReceiver) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is caught and logged.
            try {
                unregisterReceiver(mHomeKeyReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the default thread mode this runs on the posting thread. Only the first row with the
     * matching package is removed; the pending index follows its row, or is cleared with it.
     */
    @Subscribe
    public void onCloseAppEvent(CloseAppEvent event) {
        //判断是否为恶意App
        checkMaliceApp(event.getPackageName());
        // 消除列表
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            if (mAdapter.getList().get(i).getPackageName().equals(event.getPackageName())) {
                mAdapter.remove(i);
                // Example: with the pending index at 4, removing row 2 moves it to 3; removing row
                // 4 clears it; removing row 6 leaves it unchanged.
                if (i == mLastCleanPackageIndex) {
                    mLastCleanPackageIndex = -1;
                } else if (i < mLastCleanPackageIndex) {
                    mLastCleanPackageIndex--;
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeEvent(HomeEvent event) {

    }

    /**
     * Rows whose position is no longer in the list, such as after a removal, are ignored.
     */
    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        if (mAdapter.getList().size() > position) {
            BackAppBean data;
            switch (v.getId()) {
                // Tapping a row flips its white flag; the checkbox shows checked when the row is
                // not white, that is when the one-key chain will close it.
                case R.id.root_layout:
                    data = (BackAppBean) values;
                    CheckBox checkBox = ViewHolder.get(parentV, R.id.clean_checkbox);
                    if (data.isWhite()) {
                        data.setWhite(false);
                        checkBox.setChecked(true);
                    } else {
                        data.setWhite(true);
                        checkBox.setChecked(false);
                    }
                    break;
                // A manual close opens the settings screen at once and sets no accessibility
                // action and posts no event.
                case R.id.clean_btn:
                    data = mAdapter.getList().get(position);
                    closeBackApp(data.getPackageName(), position);

                    // When the guide has not been completed and accessibility is off, the guide is
                    // started 200 ms later from a pool thread, so it opens after the settings
                    // screen just launched.
                    Boolean ret = (Boolean) SPUtils.get(getApplicationContext(), "guide_ok", false);
                    if (null != ret && !ret && !mPresenter.isAccessibilitySettingsOn(getApplicationContext())) {
                        Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                subscriber.onNext(null);
                            }
                        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean b) {
                                        Intent intent = new Intent(getApplicationContext(), MemoryCleanGuideActivity.class);
                                        startActivity(intent);
                                    }
                                });
                    }
                    break;
            }
        }
    }

    /**
     * 清除App(延迟执行)
     */
    private void closeBackAppByDelay(final String packageName, int position) {
        // The index is recorded before the delay so that updateList and removeListItem on the next
        // resume know which row was being closed.
        mLastCleanPackageIndex = position;

        // Icon path and name are read now, while the index still points at this row, for the event
        // posted later.
        final String iconPath = mAdapter.getList().get(mLastCleanPackageIndex).getIconPath();
        final String appName = mAdapter.getList().get(mLastCleanPackageIndex).getName();
        WLog.d(TAG, "packageName -> " + packageName);
        // The package name passes through a 100 ms sleep on a pool thread before the main-thread
        // callback launches settings.
        Observable.just(packageName).map(new Func1<String, String>() {
            @Override
            public String call(String s) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return s;
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // 异步操作，通知Access跳入清除列表，准备清除
                        MyAccessibilityService.setAction(MyAccessibilityService.State.STOP_APP);

                        // An explicit component for the system settings app's app-details screen;
                        // where it is absent, ActivityNotFoundException is caught and an error
                        // toast is shown.
                        ComponentName componentName = new ComponentName("com.android.settings",
                                "com.android.settings.applications.InstalledAppDetails");
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setComponent(componentName);
                        intent.setData(Uri.parse("package:" + s));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            WLog.d(TAG, "ActivityNotFoundException");
                            Toasty.error(BackAppActivity.this, BackAppActivity.this.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                        }

                        //通知浮动框正在关闭的应用
                        EventBus.getDefault().post(new ClosingAppEvent(appName, iconPath));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        WLog.d(TAG, "throwable");
                    }
                });
    }

    /**
     * 清除应用
     */
    private void closeBackApp(String packageName, int position) {
        // Same launch as closeBackAppByDelay but without the delay, the STOP_APP action or the
        // ClosingAppEvent.
        mLastCleanPackageIndex = position;

        ComponentName componentName = new ComponentName("com.android.settings",
                "com.android.settings.applications.InstalledAppDetails");
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(componentName);
        intent.setData(Uri.parse("package:" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WLog.d(TAG, "ActivityNotFoundException");
            Toasty.error(BackAppActivity.this, BackAppActivity.this.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts the chain at the first non-white row after reopening the overlay window with
            // id 0; if all rows are white, mFastClean stays true with nothing started.
            case R.id.one_key_close_backApp:
                // 快捷清除
                mFastClean = true;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (!mAdapter.getList().get(i).isWhite()) {
                        StandOutWindow.closeAll(getApplicationContext(), CleanTopWindow.class);
                        StandOutWindow.show(getApplicationContext(), CleanTopWindow.class, 0);

                        // 发送数据，开启关闭后台线程
                        closeBackAppByDelay(mAdapter.getList().get(i).getPackageName(), i);

                        MobclickAgent.onEvent(BackAppActivity.this, "OneKeyAcc");
                        break;
                    }
                }
                break;
            // If the accessibility settings screen is missing, the exception is thrown before the
            // delayed guide is scheduled, so only the toast appears.
            case R.id.open_access_tip:
                // 打开辅助功能设置，延迟显示引导页
                try {
                    startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));

                    Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            subscriber.onNext(null);
                        }
                    }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean b) {
                                    Intent intent = new Intent(getApplicationContext(), OpenAccessibilityGuideActivity.class);
                                    startActivity(intent);
                                }
                            });
                } catch (ActivityNotFoundException e) {
                    WLog.d(TAG, "ActivityNotFoundException");
                    Toasty.error(BackAppActivity.this, BackAppActivity.this.getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                }
                break;

            // Passes the high-risk list as it stands after any closes so far.
            case R.id.high_memory_tip_btn:
                Intent intent = new Intent(getApplicationContext(), SuggestDealActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("app_list", mMaliceApps);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void updateListVew(ArrayList<BackAppBean> list) {
        // The list is sorted by BackAppBean's own ordering before it is shown; a null or empty
        // list shows the empty tip instead, and the loading view is hidden in both cases.
        if (null != list && list.size() > 0) {
// 排序
            Collections.sort(list);
            mAdapter.setList(list);
            // Both in-row views are routed to onClickListener, which tells them apart by view id.
            mAdapter.setOnInViewClickListener(R.id.clean_btn, this);
            mAdapter.setOnInViewClickListener(R.id.root_layout, this);
            mListView.setAdapter(mAdapter);
        } else {
// 空数据
            ViewStub stub = findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }

        mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void discoverMaliceApps(ArrayList<BackAppBean> list) {
        // The tip is shown only when the stored memory_progress is at least 90; example: 92 shows
        // it, 85 does not and leaves mMaliceApps null.
        Integer memoryProgress = (Integer) SPUtils.get(getApplicationContext(), "memory_progress", 0);
        if (null != memoryProgress && memoryProgress >= 90) {
            ViewStub stub = findViewById(R.id.high_memory_tip);
            // On a second call the stub is already inflated and findViewById returns null, so
            // mMaliceApps is set only once.
            if (stub != null) {
                stub.inflate();

                // init view
                initHighMemoryTip(list);
                mMaliceApps = list;
            }
        }
    }

    /**
     * The button text is formatted with the number of high-risk apps, and its clicks go to
     * onClick, which opens SuggestDealActivity.
     */
    private void initHighMemoryTip(ArrayList<BackAppBean> list) {
        mTipBtn = findViewById(R.id.high_memory_tip_btn);
        if (null != mTipBtn) {
            mTipBtn.setText(String.format(getString(R.string.memory_high_tip), list.size()));
            mTipBtn.setOnClickListener(this);
        }
    }
}
