/*
 * Lists suggested background apps that arrive as a parcelable extra, each row having a clean
 * button. A tap opens the uninstall prompt for apps flagged as malicious, or asks SuggestPresenter
 * to close the app. mLastCleanPackageIndex carries the tapped row over to onResume. Once that
 * package is no longer running, onResume saves a CloseAppBean on a worker thread, then posts
 * CloseAppEvent and removes the row on the main thread. An empty-list tip appears after the last
 * row is removed.
 */
package com.talnovex.CleanSpirit.module.memoryClean.suggest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.bean.CloseAppEvent;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter.SuggestAdapter;
import com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter.SuggestPresenter;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SuggestDealActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {

    public static final String EXTRA_APP_LIST = "app_list";

    private SuggestAdapter mAdapter;
    /**
     * Index of the row whose clean action is pending; -1 means none.
     */
    private int mLastCleanPackageIndex = -1;
    private SuggestPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_app_suggest_deal_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        ArrayList<BackAppBean> apps = intent.getExtras().getParcelableArrayList(EXTRA_APP_LIST);

        ListView listView = this.findViewById(R.id.listView);
        mAdapter = new SuggestAdapter(this);
        mAdapter.setList(apps);
        if(listView != null) {
            listView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        // Routes taps on each row's clean_btn to onClickListener with that row's position.
        mAdapter.setOnInViewClickListener(R.id.clean_btn, this);
        mPresenter = new SuggestPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, such as coming back from the uninstall prompt or a
        // close action.
        if(mLastCleanPackageIndex > -1) {
            final BackAppBean model =  mAdapter.getList().get(mLastCleanPackageIndex);
            // If the package is still running, the index stays set, so the next resume checks it
            // again.
            if (! mPresenter.checkPackageIsRunning(this, model.getPackageName())) {
                // The database save runs on the ThreadPoolUtils pool; the emitted index is handled
                // on the main thread.
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        CloseAppBean data = new CloseAppBean(mAdapter.getList().get(mLastCleanPackageIndex).getName(), mAdapter.getList().get(mLastCleanPackageIndex).getPackageName());
                        CacheDatabase.getLiteOrm().save(data);
                        subscriber.onNext(mLastCleanPackageIndex);
                    }
                }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer position) {
                                if (mAdapter.getList().get(mLastCleanPackageIndex).isMaliceApp()) {
                                }
                                // The event is posted before the row is removed, so the package
                                // name is still read from the right position.
                                EventBus.getDefault().post(new CloseAppEvent(mAdapter.getList().get(mLastCleanPackageIndex).getPackageName()));
                                mAdapter.remove(mLastCleanPackageIndex);
                                // Cleared so that later resumes do not process the same row again.
                                mLastCleanPackageIndex = -1;

                                if (mAdapter.getCount() == 0) {
                                    // A ViewStub inflates once and is replaced in the hierarchy,
                                    // so the null check covers a second empty state.
                                    ViewStub stub = SuggestDealActivity.this.findViewById(R.id.empty_tip);
                                    if (stub != null) {
                                        stub.inflate();
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            // Errors from the save or the UI update are dropped silently.
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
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
        // Ignores a position that is no longer in the list, for example after a row was removed.
        if(mAdapter.getList().size() > position) {
            mLastCleanPackageIndex = position;
            BackAppBean bean = mAdapter.getList().get(position);
            if(bean.isMaliceApp()) {
                // A "package:" URI with ACTION_DELETE opens the system uninstall prompt for that
                // package.
                Uri packageURI = Uri.parse("package:" + bean.getPackageName());
                Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(intent);
            } else {
                mPresenter.closeApp(this, bean);
            }
        }
    }
}
