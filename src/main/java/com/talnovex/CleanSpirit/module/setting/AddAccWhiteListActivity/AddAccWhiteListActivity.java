/*
 * Lets the user pick an installed app to add to the speed-up whitelist. On create, init() reads
 * the stored WhiteAppBean rows and the PackageManager on a ThreadPoolUtils thread and builds the
 * list of candidates. That list is handed to the main thread, which hides the loading view and
 * binds an AccWhiteListAdapter with the remove button hidden. A tap on a row's root layout reaches
 * onClickListener, which saves that bean through LiteOrm and closes the page.
 */
package com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.accWhitelist.presenter.AccWhiteListAdapter;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:添加加速白名单。列出已安装的非系统应用（不含本应用和已在白名单里的），
 * 点一个就保存为 WhiteAppBean 并返回加速白名单页面。
 */
public class AddAccWhiteListActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {
    private static String TAG = "WClean - AddAccWhiteListActivity";

    private ListView mListView;
    private View mLoadingLayout;
    /**
     * Candidate apps in display order; assigned on the main thread just before the adapter is set,
     * so row clicks always find it filled.
     */
    private List<WhiteAppBean> mApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_acc_white_list_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.add_acc_list));
        }

        mListView = findViewById(R.id.app_list);
        mLoadingLayout = findViewById(R.id.loading_layout);
        init();
    }

    private void init() {
        Observable.create(new Observable.OnSubscribe<List<WhiteAppBean>>() {
            @Override
            public void call(Subscriber<? super List<WhiteAppBean>> subscriber) {
                // Package names already on the whitelist, gathered into a set so each installed
                // package can be tested in constant time.
                Set<String> whitePackages = new HashSet<>();
                for (WhiteAppBean bean : CacheDatabase.getLiteOrm().query(WhiteAppBean.class)) {
                    whitePackages.add(bean.getPackeName());
                }
                PackageManager pm = getPackageManager();
                List<WhiteAppBean> apps = new ArrayList<>();
                for (PackageInfo info : pm.getInstalledPackages(0)) {
                    // Skips this app itself, apps already on the whitelist and apps carrying the
                    // system flag, leaving only user-installed apps.
                    if (info.packageName.equals(getPackageName()) || whitePackages.contains(info.packageName)
                            || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    // Stores the app's current visible label, which becomes the name shown in the
                    // whitelist.
                    apps.add(new WhiteAppBean(info.packageName, String.valueOf(pm.getApplicationLabel(info.applicationInfo))));
                }
                subscriber.onNext(apps);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<WhiteAppBean>>() {
                    @Override
                    public void call(List<WhiteAppBean> apps) {
                        mApps = apps;
                        mLoadingLayout.setVisibility(View.GONE);
                        // An empty candidate list still gets an adapter, so the list stays blank
                        // while the tip is shown.
                        if (apps.isEmpty()) {
                            findViewById(R.id.no_app_tip).setVisibility(View.VISIBLE);
                        }
                        // 与加速白名单同样的行，只是没有移除按钮
                        AccWhiteListAdapter adapter = new AccWhiteListAdapter(AddAccWhiteListActivity.this, apps) {
                            @Override
                            public View bindView(int position, View convertView, ViewGroup parent) {
                                View view = super.bindView(position, convertView, parent);
                                ViewHolder.get(view, R.id.remove_btn).setVisibility(View.GONE);
                                return view;
                            }
                        };
                        // Clicks on each row's root_layout are forwarded to onClickListener along
                        // with the row position.
                        adapter.setOnInViewClickListener(R.id.root_layout, AddAccWhiteListActivity.this);
                        mListView.setAdapter(adapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure in the database query or the package scan is only logged.
                        WLog.d(TAG, "init error !! " + throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // The bounds check keeps a stale position from indexing past the list; the chosen app is
        // saved with its package name as the key, then finish() returns to the whitelist page.
        if (position < mApps.size()) {
            CacheDatabase.getLiteOrm().save(mApps.get(position));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the page, but the event still goes to super and its result is
            // returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
