/*
 * Shows the acceleration whitelist, stored as WhiteAppBean rows in the LiteOrm cache database, and
 * lets the user remove entries. Each onResume reloads every row on a pool thread. Back on the main
 * thread it hides the loading layout and either binds a new AccWhiteListAdapter or shows the empty
 * tip. The adapter sends remove-button clicks to onClickListener, which deletes the row by package
 * name, drops it from the shared appInfos list and refreshes the list. The toolbar add action
 * opens AddAccWhiteListActivity, and the reload in onResume picks up whatever was added there.
 */
package com.talnovex.CleanSpirit.module.setting.accWhitelist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.AddAccWhiteListActivity.AddAccWhiteListActivity;
import com.talnovex.CleanSpirit.module.setting.accWhitelist.presenter.AccWhiteListAdapter;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements onInternalClickListener so the adapter can route clicks on a row's remove button
 * here, together with the row position.
 */
public class AccWhiteListActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener{
    private static String TAG = "WClean - AccWhiteListActivity";
    private ListView mListView;
    private View mLoadingLayout;
    /**
     * 数据源
     * */
    private List<WhiteAppBean> appInfos;
    /**
     * Adapter并初始化数据
     * */
    private AccWhiteListAdapter mAdapter;


    /**
     * 第一次进入时，初始化界面
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_white_list_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 每次进入界面时，去加载数据
     * */
    @Override
    protected void onResume() {
        super.onResume();

        // Views are looked up on every resume, and the loading layout stays visible until the
        // query in init delivers its result.
        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingLayout.setVisibility(View.VISIBLE);

        mListView = findViewById(R.id.white_list);
        init();

        // Umeng page tracking; onPause closes the page with onPageEnd under the same name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("加速白名单");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("加速白名单");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_actions, menu);
        return true;
    }

    /**
     * The query runs on a ThreadPoolUtils thread (subscribeOn) and the result is handled on the
     * main thread (observeOn). The rows travel through the appInfos field, and onNext(null) only
     * signals that the field is filled. If the query throws, the error action only logs, so the
     * loading layout stays visible.
     */
    private void init() {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                appInfos = CacheDatabase.getLiteOrm().query(WhiteAppBean.class);
                subscriber.onNext(null);
            }
        }).observeOn(AndroidSchedulers.mainThread())//发送和接受结果在主线程实行
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))//在线程池
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mLoadingLayout.setVisibility(View.GONE);
                        // A new adapter is built on each load because appInfos now refers to the
                        // freshly queried list.
                        if(appInfos.size()>0) {
                            View view = findViewById(R.id.no_withe_tip);
                            view.setVisibility(View.GONE);

                            mAdapter = new AccWhiteListAdapter(AccWhiteListActivity.this, appInfos);
                            // Only clicks on remove_btn inside a row are routed back to this
                            // activity.
                            mAdapter.setOnInViewClickListener(R.id.remove_btn, AccWhiteListActivity.this);
                            mListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }else {
                            /*显示无白名单*/
                            findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
                        }
                        WLog.d(TAG, "init over !! ");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        WLog.d(TAG, "init error !! "+throwable.getMessage() );
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.add:
                Intent intent = new Intent(this, AddAccWhiteListActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        WLog.d(TAG, "onClickListener- > "+v.getId());
        // Positions at or beyond the current list size are ignored.
        if (position < appInfos.size()){
            // The database row is matched on the "_packageName" column with the entry's
            // getPackeName() value, and it is deleted before the in-memory entry is removed.
            CacheDatabase.getLiteOrm().delete(WhereBuilder.create(WhiteAppBean.class).equals("_packageName", appInfos.get(position).getPackeName()));
            // The cast selects remove(int index). Passing the Integer would call remove(Object)
            // and look for an equal element instead.
            appInfos.remove((int)position);
            mAdapter.notifyDataSetChanged();
            // Once the last entry is removed, the empty-whitelist tip is shown again.
            if(appInfos.size() == 0){
                findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
            }
        }
    }
}
