/*
 * Shows a set of videos three per list row and lets the user sort, select, delete or save them.
 * The list comes in through the static setVideoData before the activity starts, and initUI gives
 * it to the adapter. From then on the adapter, the presenter calls and the EventBus handlers all
 * work on that one shared list. Taps on a slot become a list index through getData, and long-press
 * enters selection mode, which the bottom bar and the back key leave again. Delete and save
 * progress come back through the onDeleteNum/onDeleteOne/onDeleteOver and
 * onSaveNum/onSaveOne/onSaveOver callbacks. On opening, videos whose duration and size text match
 * an earlier one are counted, and a dialog offers to delete them.
 */
package com.talnovex.CleanSpirit.module.video;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.model.bean.VideoData.SORT_TYPE;
import com.talnovex.CleanSpirit.model.event.CreateVideoThumbEvent;
import com.talnovex.CleanSpirit.module.video.Presenter.VideoActivityPresenter;
import com.talnovex.CleanSpirit.module.video.Presenter.VideoActivityPresenterImpl;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoEvent;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoNumEvent;
import com.talnovex.CleanSpirit.utils.ScreenUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.Adapter.VideoListViewAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for the bottom bar and for the per-slot click and long-click callbacks
 * that the adapter forwards.
 */
public class VideoActivity extends BaseActivity implements VideoActivityView,
        BaseListAdapter.onInternalClickListener, BaseListAdapter.onInternalLongClickListener, View.OnClickListener {
    final private static String TAG = "WClean - VideoActivity";
    /**
     * Intent extra holding the text shown as the toolbar title.
     */
    public static final String EXTRA_VIDEO = "VIDEO_SOURCE";
    /**
     * Static, so the list given to setVideoData before launch is the one the next instance shows;
     * every instance shares it, and onEvent removes items from it in place.
     */
    private static ArrayList<VideoData> mChildList = new ArrayList<>(10);
    private VideoActivityPresenter mPresenter;
    private VideoListViewAdapter mAdapter;
    private ListView mListView;
    private ImageView sortIcon;
    private TextView sortTypeText;

    /**
     * Holds the duration-and-size key of the first video seen with each key, for the repeat search
     * in initUI.
     */
    private Set<String> durationSizeSet = new LinkedHashSet<>();
    /**
     * Indices into mChildList of each later video whose key was already in durationSizeSet.
     */
    private List<Integer> repeatList = new ArrayList<>();   //重复文件

    private int mSelectNum = 0;  //被选中的文件总数
    /**
     * Shared by delete and save progress; reset by onDeleteNum and onSaveNum.
     */
    private int mHasCleanNum;   //已清理的文件数
    private int mTotalNum;      //被选中待清理的文件总数

    /**
     * Starts as newest-first, the order initUI sorts by and the one the sort dialog first marks as
     * current.
     */
    private SORT_TYPE sortType = SORT_TYPE.BY_LAST_MODIFIED_DES;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        String source = getIntent().getStringExtra(EXTRA_VIDEO);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(source);
        }

        // Created before initUI, because initUI already asks the presenter to sort.
        mPresenter = new VideoActivityPresenterImpl(this);
        initUI();

        // Registered last so thumbnail and delete events arrive only once the list and adapter
        // exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Must run before the activity is created, since initUI hands mChildList to the adapter. The
     * old list is emptied in place and then replaced by the caller's list itself, not a copy.
     */
    public static void setVideoData(ArrayList<VideoData> list) {
        mChildList.clear();
        mChildList = list;
    }

    private void initUI() {
        mListView = findViewById(R.id.video_list_view);
        mAdapter = new VideoListViewAdapter(this);
        // The adapter holds the shared list itself, so removals made in onEvent show after
        // notifyDataSetChanged.
        mAdapter.setList(mChildList);
        // Each row has three slots; the callbacks receive the row position and the tapped slot
        // view, which getData turns into a list index.
        mAdapter.setOnInViewClickListener(R.id.video_1, this);
        mAdapter.setOnInViewClickListener(R.id.video_2, this);
        mAdapter.setOnInViewClickListener(R.id.video_3, this);
        mAdapter.setOnInViewLongClickListener(R.id.video_1, this);
        mAdapter.setOnInViewLongClickListener(R.id.video_2, this);
        mAdapter.setOnInViewLongClickListener(R.id.video_3, this);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.sort_layout).setOnClickListener(this);
        findViewById(R.id.delete_layout).setOnClickListener(this);
        findViewById(R.id.select_layout).setOnClickListener(this);
        findViewById(R.id.save_layout).setOnClickListener(this);
        findViewById(R.id.menu_layout).setOnClickListener(this);
        sortIcon = findViewById(R.id.sort_icon);
        sortTypeText = findViewById(R.id.sort_type);

        // Opens in the order that the sort bar names, before the repeats are looked for. The sort
        // refreshes the list, which shows the empty tip at once when no video was handed over.
        mPresenter.sort(sortType, mChildList);

        //找出list中时长和大小相同的重复视频
        for(int i=0;i<mChildList.size();i++) {
            VideoData videoData = mChildList.get(i);
            WLog.d(TAG, "videoData: " + videoData.getDuration() + " " + videoData.getSize());
            // Joins duration and size as text, so two videos match only when both print the same.
            // The first video with a key stays unmarked: keys A, B, A, A put indices 2 and 3 into
            // repeatList. The loop reads mChildList after the sort call above.
            String durationSize = videoData.getDuration()+videoData.getSize();
            if(durationSizeSet.contains(durationSize)) {
                repeatList.add(i);
                WLog.d(TAG, "videoData: " + videoData.getPath() + " is repeat");
            }
            else {
                durationSizeSet.add(durationSize);
            }
        }

        //有重复文件，提示
        //准备跳出提示对话框
        if(repeatList.size()>0) {
            // The Handler is made on the main thread, so the tip dialog runs there, one second
            // after the list is set up.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showReviewTip(repeatList.size());
                }
            }, 1000);
        }

    }


    /*
      跳出dialog的方法
     */
    private void showReviewTip(int repeatNum) {
        // Only the clean-now button acts; cancelling leaves every selection as it was.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("发现重复视频"+repeatNum+"个");
        builder.setTitle(R.string.tip);

        builder.setNegativeButton("马上清理",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Marks each repeat as selected, then choose turns on the selection bar
                        // before the whole list, with those items marked, goes to the presenter's
                        // delete.
                        for(Integer i: repeatList) {
                            mChildList.get(i).setSelect(true);
                        }
                        choose();
                        mPresenter.delete(mChildList);
                        // Emptied afterwards so a later dialog does not mark the same indices
                        // again.
                        repeatList.clear();

                    }
                });

        CustomDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking; this start pairs with the end in onPause under the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("视频");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("视频");
    }


    @Override
    public void onClick(View view) {
        // Sort opens the sort menu, the menu button toggles the selection bar, and delete,
        // select-all and save act on the current selection.
        switch (view.getId()) {
            case R.id.sort_layout: {
                showSelectSortType();
                break;
            }
            case R.id.delete_layout: {
                delete();
                break;
            }
            case R.id.select_layout: {
                chooseAll();
                break;
            }
            case R.id.save_layout: {
                save();
                break;
            }
            case R.id.menu_layout: {
                choose();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds four entries, tags the one matching sortType as current, and applies whichever entry
     * is picked.
     */
    private void showSelectSortType() {
        final ArrayList<DialogMenuItem> list = new ArrayList<>();
        String itemString = "按时间降序排 ";

        if (sortType == SORT_TYPE.BY_LAST_MODIFIED_DES) {
            itemString = "按时间降序排 (当前排序)";
        }
        list.add(new DialogMenuItem(itemString, R.mipmap.ic_sort_by_time_des));
        itemString = "按时间升序排 ";
        if (sortType == SORT_TYPE.BY_LAST_MODIFIED_ASC) {
            itemString = "按时间升序排 (当前排序)";
        }
        list.add(new DialogMenuItem(itemString, R.mipmap.ic_sort_by_time_asc));

        itemString = "按大小降序排";
        if (sortType == SORT_TYPE.BY_SIZE_DES) {
            itemString = "按大小降序排(当前排序)";
        }
        list.add(new DialogMenuItem(itemString, R.mipmap.ic_sort_by_size_des));
        itemString = "按大小升序排";
        if (sortType == SORT_TYPE.BY_SIZE_ASC) {
            itemString = "按大小升序排(当前排序)";
        }
        list.add(new DialogMenuItem(itemString, R.mipmap.ic_sort_by_size_asc));


        final NormalListDialog dialog = new NormalListDialog(this, list);
        dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
        dialog.title("选择排序方法").show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Dispatches on the entry's icon id, not its position, so each icon must belong to
                // one sort order. Each case keeps sortType, the label and the icon in step before
                // asking the presenter to sort.
                switch (list.get(position).mResId) {
                    case R.mipmap.ic_sort_by_time_asc: {
                        sortType = SORT_TYPE.BY_LAST_MODIFIED_ASC;
                        sortTypeText.setText("时间升序");
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_time_asc);
                        mPresenter.sort(SORT_TYPE.BY_LAST_MODIFIED_ASC, mChildList);
                        break;
                    }
                    case R.mipmap.ic_sort_by_time_des: {
                        sortType = SORT_TYPE.BY_LAST_MODIFIED_DES;
                        sortTypeText.setText("时间降序");
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_time_des);
                        mPresenter.sort(SORT_TYPE.BY_LAST_MODIFIED_DES, mChildList);
                        break;
                    }
                    case R.mipmap.ic_sort_by_size_asc: {
                        sortType = SORT_TYPE.BY_SIZE_ASC;
                        sortTypeText.setText("大小升序");
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_size_asc);
                        mPresenter.sort(SORT_TYPE.BY_SIZE_ASC, mChildList);
                        break;
                    }
                    case R.mipmap.ic_sort_by_size_des: {
                        sortType = SORT_TYPE.BY_SIZE_DES;
                        sortTypeText.setText("大小降序");
                        sortIcon.setBackgroundResource(R.mipmap.ic_sort_by_size_des);
                        mPresenter.sort(SORT_TYPE.BY_SIZE_DES, mChildList);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and undoes the EventBus registration from onCreate, so no event
        // reaches a destroyed activity.
        mPresenter.onDestroy();
        EventBus.getDefault().unregister(this);
        WLog.d(TAG, "onDestroy");
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {

        // In selection mode a tap toggles the item and its checkbox and keeps mSelectNum in step.
        // Outside selection mode it plays the video and logs an analytics event.
        VideoData data = getData(v, position);
        if (data != null) {
            if (mIsSelectStatus) {
                CheckBox selectCover = getSelectCover(parentV, v);

                if (data.isSelect()) {
                    selectCover.setChecked(false);
                    data.setSelect(false);
                    mSelectNum -= 1;
                    // Removing the last selection leaves selection mode: the options menu is
                    // rebuilt and the adapter drops its select status before the list redraws.
                    if (mSelectNum < 1) {
                        mIsSelectStatus = false;
                        invalidateOptionsMenu();
                        mAdapter.setSelectStatus(false);
                        refreshList();
                    }
                } else {
                    selectCover.setChecked(true);
                    data.setSelect(true);
                    mSelectNum += 1;
                }
            } else {
                mPresenter.playVideo(this, data.getPath(), data.getThumbImagePath());
                MobclickAgent.onEvent(this, "PlayVideo");
            }

        }
    }

    @Override
    public void onLongClickListener(View parentV, View v, Integer position, Object values) {
        // Long-press on an unselected item selects it, enters selection mode and shows the delete,
        // select-all and save buttons. An item that is already selected keeps the count unchanged,
        // and its checkbox is set checked in both cases.
        VideoData data = getData(v, position);
        if (data != null) {
            if (!data.isSelect()) {
                mSelectNum += 1;
                data.setSelect(true);
                mIsSelectStatus = true;
                mAdapter.setSelectStatus(true);
                refreshList();
                showMenu();
            }

            getSelectCover(parentV, v).setChecked(true);
        }
    }

    /**
     * Returns the checkbox in the same row as the tapped slot; any other view id gives null.
     */
    private CheckBox getSelectCover(View parentV, View v) {

        CheckBox selectCover = null;
        switch (v.getId()) {
            case R.id.video_1:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_1);
                break;
            case R.id.video_2:

                selectCover = ViewHolder.get(parentV, R.id.checkbox_2);
                break;
            case R.id.video_3:
                selectCover = ViewHolder.get(parentV, R.id.checkbox_3);
                break;
            default:
                break;
        }
        return selectCover;
    }

    /**
     * Slot k of row p is list index p * 3 + k. With 7 videos row 2 holds only index 6, so tapping
     * video_2 there gives 7, which fails the size check and returns null.
     */
    private VideoData getData(View v, Integer position) {

        VideoData data = null;
        switch (v.getId()) {
            case R.id.video_1:
                if (mAdapter.getList().size() > position * 3) {
                    data = mAdapter.getList().get(position * 3);
                }
                break;
            case R.id.video_2:
                if (mAdapter.getList().size() > position * 3 + 1) {
                    data = mAdapter.getList().get(position * 3 + 1);
                }
                break;
            case R.id.video_3:
                if (mAdapter.getList().size() > position * 3 + 2) {
                    data = mAdapter.getList().get(position * 3 + 2);
                }
                break;
            default:
                break;
        }

        return data;
    }

    /**
     * Runs on the main thread each time a thumbnail has been made and redraws the slot that shows
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateVideoThumbEvent(CreateVideoThumbEvent event) {
        WLog.d(TAG, "onCreateVideoThumbEvent");
        updateImageView(event.getPath());
    }

    @Override
    public void updateImageView(final String path) {
        // Runs the search on a pool thread and emits the ImageView of the slot showing this
        // thumbnail, or null when that row is off screen.
        Observable.create(new Observable.OnSubscribe<ImageView>() {
            @Override
            public void call(Subscriber<? super ImageView> subscriber) {
                int img_pos = 0;
                // The inner search does not depend on i, so when some item has this thumbnail path
                // it is found on the first pass, with nothing added for i; when none matches, the
                // loops end without emitting anything.
                for (int i = 0; i < mChildList.size(); i++) {
                    if (i > 0) {

                        // Adds the row count, the size divided by three rounded up, so 7 videos
                        // give 3. This is reached only after a pass without a match.
                        int size = mChildList.size();
                        if (size % 3 == 0) {
                            img_pos += size / 3;
                        } else {
                            img_pos += size / 3 + 1;
                        }

                    }

                    for (int j = 0; j < mChildList.size(); j++) {
                        if (mChildList.get(j).getThumbImagePath().equals(path)) {


                            // Item j is shown in row j / 3, slot j % 3.
                            img_pos += j / 3;

                            // With 7 videos and a match at j = 4 on the first pass, img_pos is 1
                            // and the slot below is video_2.
                            img_pos += i;

                            int firstVisiblePosition = mListView.getFirstVisiblePosition();
                            int lastVisiblePosition = mListView.getLastVisiblePosition();

                            WLog.d(TAG, "img_pos: " + img_pos + "  " + firstVisiblePosition + "  " + lastVisiblePosition
                            );
                            ImageView imageView = null;
                            // Only rows on screen have a child view, and getChildAt counts from
                            // the first visible row: row 5 with first visible row 3 is child 2. A
                            // row off screen emits null.
                            if (img_pos >= firstVisiblePosition && img_pos <= lastVisiblePosition) {
                                View view = mListView.getChildAt(img_pos - firstVisiblePosition);

                                switch (j % 3) {
                                    case 0:
                                        imageView = ViewHolder.get(view, R.id.video_1);
                                        break;
                                    case 1:
                                        imageView = ViewHolder.get(view, R.id.video_2);
                                        break;
                                    case 2:
                                        imageView = ViewHolder.get(view, R.id.video_3);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            subscriber.onNext(imageView);

                            return;
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ImageView>() {
            @Override
            public void call(ImageView imageView) {
                // Runs on the main thread because of observeOn, so the view can be changed here.
                if (imageView == null) {
                    WLog.d(TAG, "image view is null");
                } else {
                    // Height is 120 dp in pixels and the width comes from a third of the screen
                    // width passed through dip2px. Picasso skips its memory cache for reading and
                    // storing and decodes to RGB_565 at two bytes a pixel, and centerInside keeps
                    // the aspect ratio inside those bounds.
                    int imagHigth = DensityUtil.dip2px(VideoActivity.this, 120);
                    int imageWidth = DensityUtil.dip2px(VideoActivity.this, ((float) ScreenUtils.getScreenWidth(VideoActivity.this)) / 3);
                    Picasso.with(VideoActivity.this).load(path).resize(imageWidth, imagHigth)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565).centerInside().into(imageView);
                    WLog.d(TAG, "show :" + path + " " + Thread.currentThread().getId());
                    // Tags the view with the path it now shows.
                    imageView.setTag(path);
                }
            }
        }, new Action1<Throwable>() {
            // Errors from the search are dropped, so the slot keeps whatever image it had.
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public void onBackPress() {
        // In selection mode back clears every selection through the presenter and hides the bar;
        // otherwise it closes the activity.
        if (isSelectStatus()) {
            mPresenter.onSelectAllVideo(mChildList, false);
            mSelectNum = 0;
            mIsSelectStatus = false;
            hideMenu();
            WLog.d(TAG, "onBackPress");
            mAdapter.setSelectStatus(false);
            refreshList();
        } else {
            finish();
        }

    }

    /**
     * The delete button's visibility stands for the whole bar, so the three buttons always change
     * together; INVISIBLE keeps their space in the layout.
     */
    private void hideMenu() {
        View view = findViewById(R.id.delete_layout);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
            findViewById(R.id.select_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.save_layout).setVisibility(View.INVISIBLE);
        }
    }

    private void showMenu() {
        View view = findViewById(R.id.delete_layout);
        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
            findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshList() {
        WLog.d(TAG, "refreshList");
        mAdapter.notifyDataSetChanged();

        // An empty list shows the empty tip. The null check covers later calls, when the stub may
        // already have been replaced by its layout.
        if (mChildList.size() <= 0) {
            ViewStub stub = findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }

    }

    @Override
    public void chooseAll() {
        super.chooseAll();
        // Toggles between all and none by comparing the count with the list size. With 5 videos, 5
        // selected clears them all and 3 selected selects all 5; an empty list takes the clearing
        // branch.
        if (mSelectNum == mChildList.size()) {
            mPresenter.onSelectAllVideo(mChildList, false);
            mSelectNum = 0;
        } else {
            mSelectNum = mChildList.size();
            mPresenter.onSelectAllVideo(mChildList, true);
        }
    }

    @Override
    public void delete() {
        // Gives the whole list to the presenter and logs one analytics event for a single video
        // and another for several. With nothing selected it shows a tip dialog instead.
        if (mSelectNum > 0) {
            mPresenter.delete(mChildList);

            if (mSelectNum > 1) {
                MobclickAgent.onEvent(this, "DeleteMoreOneVideo");
            } else {
                MobclickAgent.onEvent(this, "DeleteOneVideo");
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_video);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();

            // Styled after show(), since the dialog's buttons are only available once it has been
            // shown.
            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14.0f);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14.0f);
        }
    }

    @Override
    public void onDeleteNum(int num) {
        // Starts progress for num files. The counters are shared with saving, so this call must
        // come before any onDeleteOne.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onDeleteOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.deleting), mHasCleanNum, mTotalNum);
        // Tells other subscribers that one more video is gone.
        EventBus.getDefault().post(new DeleteVideoNumEvent(1));
    }

    @Override
    public void onDeleteOver() {
        // Shows the done message, then leaves selection mode, hides the bar and resets the count
        // before redrawing.
        loadingOver(getString(R.string.delete_video_ok));
        mIsSelectStatus = false;
        hideMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void choose() {
        // The check skips calls made before onCreate creates the presenter. The bar and the
        // adapter's select status follow the delete button's visibility, while mIsSelectStatus is
        // set true either way.
        if (mPresenter != null) {
            mIsSelectStatus = true;
            View view = findViewById(R.id.delete_layout);

            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
                findViewById(R.id.select_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.save_layout).setVisibility(View.INVISIBLE);
                mAdapter.setSelectStatus(false);
            } else {
                view.setVisibility(View.VISIBLE);
                findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
                mAdapter.setSelectStatus(true);
            }

            refreshList();
        }
    }

    @Override
    public void save() {
        // Same flow as delete, but through the presenter's save, with progress reported by
        // onSaveNum, onSaveOne and onSaveOver.
        if (mSelectNum > 0) {
            mPresenter.save(mChildList, this);

            MobclickAgent.onEvent(this, "SaveVideo");

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_video);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();

            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14.0f);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14.0f);
        }
    }

    @Override
    public void onSaveNum(int num) {
        // Uses the same counters as delete progress, so this call must come before any onSaveOne.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onSaveOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.saving), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onSaveOver() {
        // Shows the done message and leaves selection mode just as onDeleteOver does.
        loadingOver(getString(R.string.save_video_ok));
        mIsSelectStatus = false;
        hideMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }

    @Subscribe
    public void onEvent(DeleteVideoEvent event) {
        String path = event.getPath();

        for (VideoData videoData : mChildList) {
            if (videoData.getPath().equals(path)) {
                mChildList.remove(videoData);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
