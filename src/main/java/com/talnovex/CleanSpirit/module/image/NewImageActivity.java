package com.talnovex.CleanSpirit.module.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.PhotoTryCompress.PhotoTryCompressActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:扫描到的图片(宫格)。点击全屏查看(可删除、保存、分享、备份)，长按试试压缩效果
 */
public class NewImageActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private GridView mGridView;
    private ImageAdapter mAdapter;
    /**
     * Handed to the adapter in onCreate and later changed in place, each change followed by
     * notifyDataSetChanged.
     */
    private ArrayList<MediaFileBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_image_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.image);
        }

        mGridView = findViewById(R.id.grid_view);
        // The empty tip shows whenever the list is empty, including before the query returns.
        mGridView.setEmptyView(findViewById(R.id.empty_tip));
        mAdapter = new ImageAdapter(this);
        mAdapter.setList(mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);

        // Registered for the activity's lifetime and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initData();
    }

    private void initData() {
        Observable.create(new Observable.OnSubscribe<List<MediaFileBean>>() {
            @Override
            public void call(Subscriber<? super List<MediaFileBean>> subscriber) {
                // The type column holds FileType ordinals, so this match depends on the enum's
                // order; IMAGE is ordinal 1.
                List<MediaFileBean> list = CacheDatabase.getLiteOrm().query(QueryBuilder.create(MediaFileBean.class)
                        .where("_type = ?", String.valueOf(FileType.IMAGE.ordinal())));
                // Emits once without onCompleted; the subscriber only uses that single emission.
                subscriber.onNext(list);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaFileBean>>() {
                    @Override
                    public void call(List<MediaFileBean> list) {
                        // Clearing and refilling keeps the same list object the adapter was given.
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    // Query errors are ignored, and the grid stays empty.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 功能:全屏页删除了图片，从宫格里去掉(路径带file://)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSingeImageEvent(DeleteSingeImageEvent event) {
        String path = event.getPath().replace("file://", "");
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getPath().equals(path)) {
                mList.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole list is passed so the gallery can page through all images; position lines up
        // because images keeps mList's order.
        ArrayList<String> images = new ArrayList<>();
        for (MediaFileBean bean : mList) {
            images.add("file://" + bean.getPath());
        }
        Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("position", position);
        intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoTryCompressActivity.class);
        intent.putExtra("path", mList.get(position).getPath());
        startActivity(intent);
        // Returning true consumes the long press, so no click is delivered for it.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 功能:图片宫格适配器
     */
    private static class ImageAdapter extends BaseListAdapter<MediaFileBean> {
        private Context mContext;

        ImageAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.new_image_item, parent, false);
            }
            // The item layout's root is cast to ImageView, and Picasso loads the file into it
            // resized to 200x200 and center-cropped.
            Picasso.with(mContext)
                    .load(new File(mList.get(position).getPath()))
                    .resize(200, 200)
                    .centerCrop()
                    .into((ImageView) convertView);
            return convertView;
        }
    }
}
