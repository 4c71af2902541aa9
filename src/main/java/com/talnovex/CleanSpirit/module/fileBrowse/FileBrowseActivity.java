/*
 * Browses the files and folders of a storage volume in a list, and lets the user open, delete,
 * share, copy, whitelist or save items to the album. Each folder change goes through intoFolder,
 * which sets the toolbar title and storage switch and asks the Presenter to scan. The Presenter
 * answers through onScanFolderOver, and updateListView then builds a fresh FolderAdapter and
 * starts per-row size calculation, whose progress comes back as EventBus events on the main
 * thread. Going back uses a stack of scroll positions for normal browsing, or a stack of saved row
 * lists when the screen was opened with a path array. Deleting runs presenter.delete, then
 * beginClean, one cleaningNum per item, and finally cleanOver or onStopClean; the EventBus
 * registration in onCreate is undone in onDestroy.
 */
package com.talnovex.CleanSpirit.module.fileBrowse;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.depthCleanUp.bean.CleanSkipImageEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.fileBrowse.event.ScanProgressEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.Presenter;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.DeleteFolderUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Acts as the Presenter's IView callback target. It also receives row clicks from the adapter,
 * clicks on its own check-all, delete and choose buttons, and changes of the phone/card radio
 * group.
 */
public class FileBrowseActivity extends AppCompatActivity implements IView,BaseListAdapter.onInternalClickListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    public static final String EXTRA_ROOT_PATH = "root_path";
    public static final String EXTRA_PATH_ARRAY = "path_array";
    private final static String TAG = "WClean - FileBrowseActivity";
    /**
     * Becomes false in initWithPath, which runs inside initData. So onCreate must check it after
     * initData, and initUI, which runs earlier, always sees the default true.
     */
    private boolean mIsNormal = true;  //是否是正常浏览文件夹,false表示按路径列表进入
    private FolderAdapter mAdapter;
    private ProgressDialog progressDialog;
    private ListView mListView;
    private TextView spaceSize;   //文件夹所占空间大小
    private CheckBox checkBoxAll;
    private Button deleteBtn;
    private Presenter presenter;
    private String mCurrentPath;  //当前打开的文件夹路径
    /**
     * A scroll position is pushed each time a folder row is opened and popped by the delayed
     * scroll after going back. onBackPressed treats an empty stack as being at the top and
     * finishes. Switching storage clears it.
     */
    private Stack<Integer> mLastViewIndex;  //最后浏览到的位置
    /**
     * Bytes shown in spaceSize. It is set by updateListView and reduced by cleanOver, and stays -1
     * until the first list is shown.
     */
    private long currentFolderSize=-1; //当前文件夹大小
    /**
     * Created only in path-array mode and left null otherwise, hence the null checks before
     * clearing it. intoFolder pushes the current row list here, and onBackPressed pops it to
     * restore that list.
     */
    private Stack<List<FolderModel>> mPaths;
    /**
     * The row hit by the last adapter click. The menu actions run later, from the dialog callback,
     * and read this field instead of a position.
     */
    private FolderModel mChooseModel;
    private ActionBar mActionBar;
    private String rootPath;
    /**
     * Thin progress bar. During size calculation its width is set to the screen width times the
     * progress fraction.
     */
    private View scanView;
    private RelativeLayout.LayoutParams scanViewParams;
    private int screenWidth;
    private RadioGroup radioGroup;
    /**
     * Root of the storage volume being browsed. intoFolder strips it from titles, and
     * onBackPressed stops climbing once the current path is no longer longer than it.
     */
    private String storagePath= SDCardUtils.getSDCardPath(); //存储卡
    /**
     * The handler holds the activity only through a weak reference, so a delayed guide message
     * does not keep a finished activity alive.
     */
    private MyHandler myHandler=new MyHandler(new WeakReference<FileBrowseActivity>(this));
    private TourGuide tourGuideHandler;
    /**
     * True after a back step, so the next updateListView scrolls to the popped position. Opening a
     * folder row resets it, so a forward entry starts at the top.
     */
    private boolean isBackIntoFolder=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initUI must run before initData, because intoFolder uses mActionBar,
        // radioGroup and spaceSize. presenter, mAdapter, checkBoxAll and deleteBtn must also exist
        // by then, since intoFolder calls the presenter and hides the two buttons. EventBus is
        // registered before the first scan so that progress events are not missed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browse);
        initUI();
        mLastViewIndex = new Stack<>();
        presenter = new Presenter(this);
        mAdapter = new FolderAdapter(this);
        ///注册订阅
        EventBus.getDefault().register(this);
        //scan_view
        scanView=findViewById(R.id.scan_view);
        scanView.setVisibility(View.GONE);
        WindowManager wm = this.getWindowManager();
        // Width in pixels, used later to scale the scan bar.
        screenWidth = wm.getDefaultDisplay().getWidth();
        scanViewParams = (RelativeLayout.LayoutParams) scanView.getLayoutParams();

        checkBoxAll= findViewById(R.id.check_all);
        checkBoxAll.setOnClickListener(this);

        deleteBtn= findViewById(R.id.delete);
        deleteBtn.setOnClickListener(this);
        initData();
        // mIsNormal is final only after initData. The storage switch is shown only when an
        // external card exists and the screen was not opened from a path list.
        if(SDCardUtils.hasExtSdPath() && mIsNormal){
            radioGroup.setVisibility(View.VISIBLE);
        }
        //UMeng
        MobclickAgent.onEvent(this, "IntoFileBrowse");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help_actions, menu);
        // The first menu item uses an ImageView as its action view. Its clicks go to onClick
        // instead of onOptionsItemSelected.
        MenuItem menuItem=menu.getItem(0);
        ImageView imageView=(ImageView)menuItem.getActionView();
        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_choose_all));
        imageView.setOnClickListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar arrow goes through onBackPressed, so it climbs one folder or leaves
            // choose mode instead of finishing straight away.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A non-empty path array takes precedence. Only without one are the root-path extra or the
        // card root used.
        String[] paths = getIntent().getStringArrayExtra(EXTRA_PATH_ARRAY);
        if (!initWithPath(paths)) { //不是初始化路径
            rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
            // The extra is opened only when it is longer than the card root path, meaning it names
            // something below the root. A null, equal or shorter value falls back to the card
            // root.
            if(rootPath!=null && rootPath.length()>SDCardUtils.getSDCardPath().length()) {   //指定了子目录
                intoFolder(rootPath);
                mCurrentPath = rootPath;
            }else{  //存储卡根目录
                // Used bytes of the card are total minus available. They are stored as a
                // FolderSizeModel for the root path with the current time, so the root size need
                // not be summed file by file.
                long size = SDCardUtils.getAllSize() - SDCardUtils.getAvailableSize();
                FolderSizeModel folderSizeModel = new FolderSizeModel(SDCardUtils.getSDCardPath(), size, System.currentTimeMillis(), 0);
                CacheDatabase.getLiteOrm().save(folderSizeModel); //缓存存储卡大小
                intoFolder(SDCardUtils.getSDCardPath());
                mCurrentPath = SDCardUtils.getSDCardPath();
            }
            mIsNormal = true;
            // The first-visit flag is read with a default of true and written false, so it is true
            // only once.
            Boolean isShouldTip = (Boolean) SPUtils.get(getApplicationContext(), "file_delete_tip", true); //首次进入提示只显示一次

            if(isShouldTip){
                SPUtils.put(getApplicationContext(), "file_delete_tip", false);
            }
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //获取ActionBar对象
        mActionBar = getSupportActionBar();
        //设置显示返回按钮
        if(mActionBar!=null) {
            mActionBar .setDisplayHomeAsUpEnabled(true);
        }
        mListView = findViewById(R.id.folder_list);
        spaceSize = findViewById(R.id.space_size);
        radioGroup=findViewById(R.id.radioGroup);

        if (SDCardUtils.hasExtSdPath() && mIsNormal) {
            // Registered only when an external card exists. mIsNormal still holds its default
            // here.
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * 显示是否更多选项指引
     * @param view
     */
    private void showMoreGuide(View view){
        // The guide plays once: the flag is stored true right after playOn. The tooltip slides up
        // from 200 pixels below over one second with a bounce. tourGuideHandler is kept so that
        // tapping the row's more button can remove the overlay.
        Boolean hastTip = (Boolean) SPUtils.get(this,"TIP_FILE_MORE",Boolean.FALSE);
        if(!hastTip){
            Animation enterAnimation = new TranslateAnimation(0, 0, 200, 0);
            enterAnimation.setDuration(1000);
            enterAnimation.setFillAfter(true);
            enterAnimation.setInterpolator(new BounceInterpolator());
            ToolTip toolTip = new ToolTip()
                    .setTitle(getString(R.string.more_fun))
                    .setDescription(getString(R.string.discover_more))
                    .setTextColor(Color.parseColor("#bdc3c7"))
                    .setBackgroundColor(Color.parseColor("#e74c3c"))
                    .setShadow(true)
                    .setGravity(Gravity.LEFT|Gravity.BOTTOM)
                    .setEnterAnimation(enterAnimation);

            tourGuideHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(toolTip)
                    .setOverlay(new Overlay())
                    .playOn(view);
            SPUtils.put(this,"TIP_FILE_MORE",Boolean.TRUE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Nothing happens if the chosen volume is already the current one. Otherwise the scroll
        // and list stacks are cleared because they belong to the other volume. The presenter gets
        // the new storage path before the scan. presenter.intoFolder is called directly, so
        // this.intoFolder's title, switch and saved-list handling are skipped.
        switch (checkedId){
            case R.id.radioGroupPhone: //手机内存
                WLog.d(TAG,"radioGroupPhone");
                if(!storagePath.equals(SDCardUtils.getSDCardPath())){
                    storagePath=SDCardUtils.getSDCardPath();
                    mLastViewIndex.clear();
                    if(mPaths!=null)
                        mPaths.clear();
                    presenter.setStoragePath(SDCardUtils.getSDCardPath());
                    presenter.intoFolder(SDCardUtils.getSDCardPath());
                    mCurrentPath=SDCardUtils.getSDCardPath();
                }
                break;
            case R.id.radioGroupSd://存储卡
                WLog.d(TAG,"radioGroupSd");
                if(!storagePath.equals(SDCardUtils.getExtSDCardPath())){
                    storagePath=SDCardUtils.getExtSDCardPath();
                    mLastViewIndex.clear();
                    if(mPaths!=null)
                        mPaths.clear();
                    presenter.setStoragePath(SDCardUtils.getExtSDCardPath());
                    presenter.intoFolder(SDCardUtils.getExtSDCardPath());
                    mCurrentPath=SDCardUtils.getExtSDCardPath();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event) {
        // Shown while a clean is paused; the dialog is built by SDCardUtils from the event.
        SDCardUtils.showPauseDialog(event,this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event) {
        // Asks the user to confirm part of a running clean, passing on the event's tip, path, app
        // and image paths.
        DeleteFolderUtils.getInstance().showUserConfirmDialog(event.getTip(),event.getCurrentPath(),event.getFormApp(),this,event.getImagePaths());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanProgressEvent event) {
        // Progress is a fraction. At 0.99 or above the bar is hidden and its width reset to 0.
        // Below that, the width is screenWidth times progress; for example, 1080 pixels at 0.4
        // gives 432.
        if(event.getProgress()>=0.99f){
            scanViewParams.width=0;
            scanView.setLayoutParams(scanViewParams);
            scanView.setVisibility(View.GONE);
        }else{
            scanView.setVisibility(View.VISIBLE);
            scanViewParams.width= (int) (screenWidth*event.getProgress());
            scanView.setLayoutParams(scanViewParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanSkipImageEvent event) {
        // Reports how many images the clean moved to the recycle bin instead of deleting.
        Toasty.warning(this,event.getCount()+"张图片被移到回收站",Toast.LENGTH_SHORT).show();
    }

    /**
     * 删除开始
     * @param totalNum
     */
    @Override
    public void beginClean(int totalNum) {
        // A new dialog is made for every clean, with its maximum set to the item count.
        // cleaningNum and cleanOver use this field, so beginClean must run first. Back cannot
        // dismiss it; only the cancel button ends it early.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.cleaning));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(totalNum);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops the presenter's loop and also sets the shared stop flag in SDCardUtils,
                // which other cleaning code may check.
                presenter.stopClean();
                SDCardUtils.setStopClean();
            }
        });
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    /**
     * 正在清理....
     * @param cleanNum
     * @param totalNum
     */
    @Override
    public void cleaningNum(int cleanNum, int totalNum,String path,DeleteFolderUtils.DeleteMode deleteMode,long size) {
        // The dialog's bar counts finished items out of totalNum. The row with exactly this path
        // is found by a linear scan, and only the first match is changed, so removing inside the
        // loop is safe.
        progressDialog.setProgress(cleanNum);
        for (int i= 0; i< mAdapter.getList().size(); i++) {
            if (mAdapter.getList().get(i).getPath().equals(path)) {
                if(deleteMode.equals(DeleteFolderUtils.DeleteMode.DELETE_ANY)){
                    mAdapter.getList().remove(i);
                    // The count changed, so the list view is told now: it may lay out before
                    // cleanOver, e.g. while a question pauses the clean.
                    mAdapter.notifyDataSetChanged();
                }else {
                    // For partial deletes the deleted byte count is subtracted from the row's
                    // size, also in bytes. The list is changed here without notifying the
                    // adapter; cleanOver calls notifyDataSetChanged.
                    mAdapter.getList().get(i).setSize(mAdapter.getList().get(i).getSize()-size);
                }
                break;
            }
        }
    }

    /**
     * 清理结束
     */
    @Override
    public void cleanOver(long cleanSize) {
        // Cleaned bytes are subtracted from the shown folder size, with a floor at zero. For
        // example, 500 bytes minus 600 cleaned shows 0 B. Rows changed without notification in
        // cleaningNum are redrawn here.
        currentFolderSize = currentFolderSize-cleanSize;
        if (currentFolderSize < 0) {
            currentFolderSize = 0;
        }
        spaceSize.setText(Formatter.formatFileSize(getApplicationContext(), currentFolderSize));
        mAdapter.notifyDataSetChanged();
        progressDialog.dismiss();
        // The completion dialog appears only when the user did not cancel. After a cancel, the
        // progress dialog is simply closed.
        if(!presenter.isStopClean()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowseActivity.this);
            builder.setTitle(R.string.tip);
            builder.setMessage("清理完成");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.show();
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }

    /**
     * 用户取消清理
     */
    @Override
    public void onStopClean() {
        // Guarded because a stop can be reported when no progress dialog was ever created.
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    /**
     * 根据path进入
     *
     * @param paths
     */
    private boolean initWithPath(String[] paths) {
        // Any non-empty array switches to path-list mode. The list starts empty with size 0 and
        // mPaths is created. Returning true makes initData skip the folder scan and the root-size
        // caching.
        boolean isInit = false;
        if (paths != null && paths.length > 0) {
            ArrayList<FolderModel> folderList = new ArrayList<>();
            updateListView(folderList,0);
            mIsNormal = false;
            mPaths = new Stack<>();
            isInit = true;
        }
        return isInit;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing; the matching end call is in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("文件浏览"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("文件浏览");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before EventBus is unregistered, so no more events reach this
        // finished activity.
        presenter.onDestroy();
        //注销订阅
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClickListener(View parentV, View view, final Integer position, Object values) {
        // Guards against a position from a row that is no longer in the list, for example after a
        // delete.
        if(position<mAdapter.getList().size()) {
            mChooseModel = mAdapter.getList().get(position);
            if (view.getId() == R.id.checkbox) {
                if(tourGuideHandler!=null){
                    // Tapping the more button counts as following the guide, so its overlay is
                    // removed.
                    tourGuideHandler.cleanUp();
                }
                final ArrayList<DialogMenuItem> list = new ArrayList<>();
                // Items are added according to the file. Files on the external card get no delete
                // entry. Folders get no share entry. Only images and videos get save-to-album.
                // Copy and details are always offered.
                if(!SDCardUtils.isExtSDCarFile(mChooseModel.getPath())) {  //不是存储卡文件
                    list.add(new DialogMenuItem(getString(R.string.delete), R.mipmap.d_delete));
                }
                // The tag entry's label depends on whether the path already has a whitelist row.
                if( CacheDatabase.getLiteOrm().queryCount(new QueryBuilder(WhiteCleanBean.class).where("_path = ?",mChooseModel.getPath()))>0){
                    list.add(new DialogMenuItem(getString(R.string.celan_white), R.mipmap.d_tag));
                } else{
                    list.add(new DialogMenuItem(getString(R.string.add_to_whitelist), R.mipmap.d_tag));
                }
                if (mChooseModel.getType() != FileType.FOLDER) {  //不是文件夹
                    list.add(new DialogMenuItem(getString(R.string.share), R.mipmap.d_share));
                }

                if (mChooseModel.getType() == FileType.IMAGE || mChooseModel.getType() == FileType.VIDEO) //图片和视频可以存到相册里去
                    list.add(new DialogMenuItem(getString(R.string.save_to_album), R.mipmap.d_save));
                list.add(new DialogMenuItem(getString(R.string.copy_to), R.mipmap.ic_move));
                list.add(new DialogMenuItem(getString(R.string.details), R.mipmap.d_detail));
                final NormalListDialog dialog = new NormalListDialog(this, list);
                dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
                dialog.title(getString(R.string.choose)).show();
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        dialog.dismiss();
                        if (mChooseModel != null) {  //文件
                            // The choice is matched by icon resource, not by position, because the
                            // set of entries changes from row to row.
                            switch (list.get(position1).mResId) {
                                case R.mipmap.d_delete:
                                    // Folders go through a confirmation dialog first. A single
                                    // file is handed to presenter.delete directly.
                                    if (mChooseModel.getType() == FileType.FOLDER) {
                                        deleteFolder();
                                    } else {
                                        List<String> paths = new ArrayList<String>();
                                        paths.add(mChooseModel.getPath());
                                        presenter.delete(paths);
                                    }
                                    break;
                                case R.mipmap.d_share:
                                    share();
                                    break;
                                case R.mipmap.d_save:
                                    saveImage();
                                    break;
                                case R.mipmap.d_detail:
                                    showDetail();
                                    break;
                                case R.mipmap.d_tag: //加入或移出白名单
                                    // The whitelist is queried again at selection time, so the add
                                    // or remove choice follows the database rather than the label
                                    // shown.
                                    if( CacheDatabase.getLiteOrm().queryCount(new QueryBuilder(WhiteCleanBean.class).where("_path = ?",mChooseModel.getPath()))>0){
                                        deleteWithe();
                                    }else {
                                        addWithe();
                                    }
                                    break;
                                case R.mipmap.ic_move:
                                    Intent intent=new Intent(FileBrowseActivity.this,MoveToActivity.class);
                                    intent.putExtra("copy_path",mChooseModel.getPath());
                                    startActivity(intent);
                                    break;

                            }
                        }
                    }
                });
            } else if (view.getId() == R.id.root_layout) {
                onRootLayout(position);
            } else if (view.getId() == R.id.more_check) {  //切换check
                // Flips the row's check flag, which the delete button reads when collecting paths.
                if(mAdapter.getList().get(position).isCheck()){
                    mAdapter.getList().get(position).setCheck(false);
                }else {
                    mAdapter.getList().get(position).setCheck(true);
                }
            }
        }
    }

    /**
     * 加入白名单
     */
    private void addWithe(){
        // The explanation dialog is shown only on the first add; the flag is then stored false.
        Boolean isShouldTip = (Boolean) SPUtils.get(getApplicationContext(), "ADD_WITH_LIST_TIP2", true);
        if(isShouldTip){
            showAddWihteTip();
            SPUtils.put(getApplicationContext(), "ADD_WITH_LIST_TIP2", false);
        }
        File file=new File(mChooseModel.getPath());
        // Whitelist entries store the full path plus the file name. Adapter rows are redrawn so
        // they can reflect the new state.
        CacheDatabase.getLiteOrm().save(new WhiteCleanBean(mChooseModel.getPath(),file.getName()));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 从白名单删除
     */
    private void deleteWithe(){
        // Deletes every whitelist row whose path equals the chosen one.
        CacheDatabase.getLiteOrm().delete(WhereBuilder.create(WhiteCleanBean.class).equals("_path",mChooseModel.getPath()));
        mAdapter.notifyDataSetChanged();
    }

    private void showAddWihteTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowseActivity.this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.file_browd_tip);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Buttons are styled after show(), because AlertDialog returns its buttons only once the
        // dialog exists.
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    private void showDetail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowseActivity.this);
        File file = new File(mChooseModel.getPath());
        builder.setTitle(file.getName());
        // Two lines joined by CRLF: the formatted size of the row, then its full path.
        builder.setMessage(getString(R.string.path_size) + Formatter.formatFileSize(getApplicationContext(), mChooseModel.getSize())
                + "\r\n" + getString(R.string.details)+ mChooseModel.getPath());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    /**
     * 分享文件
     */
    private void share() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Before Android N a file URI is shared. From N on, file URIs passed to other apps throw,
        // so a FileProvider content URI with a read grant is used.
        Uri shareUri = Uri.fromFile(new File(mChooseModel.getPath()));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            shareUri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(mChooseModel.getPath()));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Any MIME type, so the chooser lists apps for every kind of file.
        share.setType("*/*");  //此处可发送多种文件
        startActivity(Intent.createChooser(share, "Share"));
        MobclickAgent.onEvent(this, "ShareOtherFile");
    }

    /**
     * 保存图片或者视频到相册
     */
    private void saveImage() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String rowPath = mChooseModel.getPath().replace("file://", "");
                String newPath="";
                if(mChooseModel.getType() == FileType.IMAGE) {
                    newPath = SDCardUtils.copyMediaToGallery(rowPath);
                }else if(mChooseModel.getType() == FileType.VIDEO){
                    newPath = SDCardUtils.copyVideoToGallery(rowPath);
                }
                subscriber.onNext(newPath);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // A null path means nothing was copied, so no scan or toast follows.
                        // Success triggers a media scan and a scanner broadcast, and sets the
                        // copy's timestamp to now so it shows as new in the gallery.
                        if (path != null) {
                            MediaScannerConnection.scanFile(FileBrowseActivity.this, new String[]{path}, null, null);
                            Toasty.info(FileBrowseActivity.this,getString(R.string.save_image_ok),Toast.LENGTH_SHORT).show();
                            File nf=new File(path);
                            nf.setLastModified(System.currentTimeMillis());
                            //更新ROM,使之立刻出现到相册
                            Uri localUri = Uri.fromFile(nf);
                            WLog.d(TAG,"update file " + nf.getPath());
                            try {
                                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                                sendBroadcast(localIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error thrown during the copy ends here as a save-failed toast.
                        Toasty.error(FileBrowseActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Folder deletes need explicit confirmation. The positive button sends the single path to
     * presenter.delete, which then drives beginClean and cleanOver.
     */
    private void deleteFolder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FileBrowseActivity.this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.delete_tip3);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> paths = new ArrayList<>();
                paths.add(mChooseModel.getPath());
                presenter.delete(paths);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    /**
     * 点击到对应文件夹
     * @param position
     */
    private void onRootLayout(int position) {
        // What happens depends on the row type. Folders are entered; images open a gallery of this
        // list's images; videos open the player; Word and every other type go to
        // CommonUtils.openFile.
        FileType type = mAdapter.getList().get(position).getType();
        switch (type) {
            case FOLDER:
                String path = mAdapter.getList().get(position).getPath();
                    // The last visible row is pushed so that going back can scroll near where the
                    // user was. isBackIntoFolder is cleared so the new folder starts at the top.
                    int index = mListView.getLastVisiblePosition();
                    mLastViewIndex.push(index);
                    intoFolder(path);
                    mCurrentPath = path;
                    isBackIntoFolder=false;
                break;
            case IMAGE:

                int currentIndex = 0;
                ArrayList<String> extraList = new ArrayList<>(mAdapter.getCount());
                for (int i=0;i<mAdapter.getCount();i++) {
                    if (mAdapter.getList().get(i).getType() == FileType.IMAGE) {
                        extraList.add("file://" + mAdapter.getList().get(i).getPath());
                        if(i==position){
                            currentIndex=extraList.size()-1;
                        }
                    }
                }

                Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
                intent.putStringArrayListExtra("images", extraList);
                intent.putExtra("position", currentIndex);
                intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                startActivity(intent);
                break;
            case VIDEO:
                String videoPath = mAdapter.getList().get(position).getPath();
                Intent playerIntent = new Intent();
                playerIntent.putExtra("video_url", videoPath);
                playerIntent.setClass(this, VideoPlayerActivity.class);
                this.startActivity(playerIntent);
                break;
            case WORD:
                String wordPath = mAdapter.getList().get(position).getPath();
                CommonUtils.openFile(this, new File(wordPath));
                break;
            default:
                String filePath = mAdapter.getList().get(position).getPath();
                CommonUtils.openFile(this, new File(filePath));
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FolderSizeEvent event){

        // Only visible rows are redrawn now. getChildAt counts from the first visible row, so
        // index 7 with top 5 is child 2. Rows off screen are not touched here.
        int top = mListView.getFirstVisiblePosition();
        int bottom = mListView.getLastVisiblePosition();
        if(event.getIndex()>=top && event.getIndex()<=bottom) {
            FolderModel model = mAdapter.getList().get(event.getIndex());
            View view = mListView.getChildAt(event.getIndex()-top);
            FolderAdapter.updateListItemUI(view, model, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CalculateFolderOverEvent event){
        // Size calculation finished, so the scan bar is reset and hidden, even if the last
        // progress event was below 0.99.
        scanViewParams.width=0;
        scanView.setLayoutParams(scanViewParams);
        scanView.setVisibility(View.GONE);
    }

    /**
     * 进入文件夹或切换存储卡
     * @param path
     */
    private void intoFolder(String path) {
        // An unfinished background scan produces only a warning; browsing continues with whatever
        // data exists.
        if(!ScanSD.getInstance().isScanMicromsgOver()){ //扫描未完成
            Toasty.warning(this, "扫描未完成,数据可能不完整", Toast.LENGTH_SHORT).show();
        }
        // Paths under the storage root are titled relative to it; for example, root /sdcard and
        // path /sdcard/DCIM gives /DCIM. The storage switch is hidden inside subfolders and shown
        // again at the root in normal mode when a card exists.
        if (path.length() >= storagePath.length()) {

            if (!path.equals(storagePath)) {
                mActionBar.setTitle(path.substring(storagePath.length()));
                if (SDCardUtils.hasExtSdPath() ) {
                    radioGroup.setVisibility(View.GONE);
                }
            } else {
                mActionBar.setTitle(R.string.file_browsing);
                if (SDCardUtils.hasExtSdPath() && mIsNormal) {
                    radioGroup.setVisibility(View.VISIBLE);
                }
            }
        }else{
            mActionBar.setTitle(R.string.file_browsing);
            if (SDCardUtils.hasExtSdPath() && mIsNormal) {
                radioGroup.setVisibility(View.VISIBLE);
            }
        }

        // In path-list mode the rows on screen are saved before the scan replaces them, so back
        // can restore them.
        if(!mIsNormal) //按路径列表浏览时保存当前列表
            mPaths.push(mAdapter.getList());
        presenter.intoFolder(path);
        // Placeholder text until onScanFolderOver sets the real size. Choose mode is also left, so
        // no selection survives the folder change.
        spaceSize.setText(R.string.computing);
        //停止多选
        checkBoxAll.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);
        mAdapter.setChooseMode(0);
    }


    private void updateListView(ArrayList<FolderModel> folderList,long size) {
        // A fresh adapter is built for each list, so check state and choose mode do not carry
        // over. The list is sorted before calculateFolderSize starts, because FolderSizeEvent
        // refers to rows by index in this sorted list.
        mAdapter = new FolderAdapter(this);
        mAdapter.setParentFolder(size);
        mAdapter.setList(folderList);
        Collections.sort(mAdapter.getList());
        spaceSize.setText(Formatter.formatFileSize(getApplicationContext(), size));
        currentFolderSize=size;
        //添加监听事件
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        mAdapter.setOnInViewClickListener(R.id.checkbox, this);
        mAdapter.setOnInViewClickListener(R.id.more_check, this);
        mListView.setAdapter(mAdapter);
        presenter.calculateFolderSize(mAdapter.getList(),currentFolderSize);
        // The scroll back is delayed 200 ms to give the list time to lay out. The condition is
        // checked again inside because a back step or storage switch may change the state during
        // the delay.
        if(isBackIntoFolder && mLastViewIndex.size()>0) {  //从文件夹退出返回到上一级文件夹,到以前的位置
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isBackIntoFolder && mLastViewIndex.size()>0)
                        mListView.smoothScrollToPosition(mLastViewIndex.pop());
                }
            }, 200);
        }
        // The more-button guide is requested only for a non-empty list and only while its flag is
        // unset. It is delayed by 200 ms so a row view exists.
        Boolean hastTip = (Boolean) SPUtils.get(this,"TIP_FILE_MORE",Boolean.FALSE);
        if (mAdapter.getCount() > 0 && !hastTip) {
            myHandler.sendEmptyMessageDelayed(0,200); //更多指引
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves choose mode. The storage switch comes back only at the
        // storage root in normal mode with a card present.
        if(mAdapter.getChcooseMode()==1){//选择模式
            mAdapter.setChooseMode(0);
            mAdapter.notifyDataSetChanged();
            checkBoxAll.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            if(storagePath.equals(mCurrentPath) && mIsNormal && SDCardUtils.hasExtSdPath()){
                radioGroup.setVisibility(View.VISIBLE);
            }
        }else{
            WLog.d(TAG,"onBackPressed: "+mCurrentPath+" "+mLastViewIndex.size());
            // Size calculation for the rows being left is stopped before any navigation.
            presenter.stopCalculateSize();
            if (mIsNormal) {  //浏览文件夹
                // Finishes when no folder was entered from a row, or when the current path is at
                // or above the storage root. Otherwise the parent is the text before the last
                // slash; for example, /sdcard/DCIM/Camera goes to /sdcard/DCIM.
                if (mLastViewIndex.size() == 0 || mCurrentPath.length()<=storagePath.length()) {  //root
                    finish();
                } else {
                    int index=mCurrentPath.lastIndexOf("/");
                    String path = mCurrentPath.substring(0,index);
                    intoFolder(path);
                    isBackIntoFolder=true;
                    mCurrentPath=path;
                }
            } else { //按路径列表浏览,返回上一个列表
                // Path-list mode finishes when no saved list remains. Otherwise it shows the
                // previous list without rescanning.
                if (mPaths.size() == 0) {
                    finish();
                } else {
                    List<FolderModel> folderList = mPaths.pop();
                    // Restored lists are sorted again before display, in a new adapter that needs
                    // the click listeners as in updateListView.
                    Collections.sort(folderList);
                    mAdapter = new FolderAdapter(this);
                    mAdapter.setList(folderList);
                    mAdapter.setOnInViewClickListener(R.id.root_layout, this);
                    mAdapter.setOnInViewClickListener(R.id.checkbox, this);
                    mAdapter.setOnInViewClickListener(R.id.more_check, this);
                    mListView.setAdapter(mAdapter);
                    isBackIntoFolder=true;
                }
            }
        }
    }

    /**
     * 扫描完成
     */
    @Override
    public void onScanFolderOver(ArrayList<FolderModel> folderList,long size) {
        // Presenter callback with the scanned rows and the folder's byte size; it rebuilds the
        // list.
        updateListView(folderList,size);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSingeImageEvent(DeleteSingeImageEvent event){
        String rowPath=event.getPath().replace("file://","");
        WLog.d(TAG,"onDeleteSingeImageEvent "+event.getPath());
        for (int i=0;i<mAdapter.getList().size();i++){
            if(mAdapter.getList().get(i).getPath().equals(rowPath)){
                mAdapter.remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The check-all box copies its own state to every row.
        if(v.getId()==R.id.check_all){
            boolean check=false;
            if(checkBoxAll.isChecked()){  //全选
                check=true;
            }
            for(FolderModel folderModel:mAdapter.getList()){
                folderModel.setCheck(check);
            }
            mAdapter.notifyDataSetChanged();
        }else if(v.getId()==R.id.delete){ //删除
            // Checked rows are collected in list order, and presenter.delete is called even if
            // none is checked.
            List<String> paths = new ArrayList<>();
            for(int i=0;i<mAdapter.getList().size();i++){
                if(mAdapter.getList().get(i).isCheck()){
                    paths.add(mAdapter.getList().get(i).getPath());
                }
            }
            presenter.delete(paths);
        }else if(v.getId()==R.id.choose_all && mAdapter!=null){
            if(mAdapter.getChcooseMode()==1){   // cancel choose
                mAdapter.setChooseMode(0);
                mAdapter.notifyDataSetChanged();
                checkBoxAll.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                if (storagePath.equals(mCurrentPath) && mIsNormal && SDCardUtils.hasExtSdPath()) {
                    radioGroup.setVisibility(View.VISIBLE);
                }
            }else { // choose
                mAdapter.setChooseMode(1);  //选择模式
                mAdapter.notifyDataSetChanged();
                checkBoxAll.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Static, so it holds no hidden reference to the activity; it reaches the activity only
     * through the weak reference.
     */
    private static class MyHandler extends Handler{

        private WeakReference<FileBrowseActivity> activityWeakReference;
        public MyHandler(WeakReference<FileBrowseActivity> activityWeakReference) {
            this.activityWeakReference=activityWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityWeakReference!=null && activityWeakReference.get()!=null) {
                try {
                    // Targets the third visible row (top plus 2) unless that is not before the
                    // last visible row, in which case the first visible row is used. For example,
                    // rows 0 to 10 give row 2, while rows 0 to 2 give row 0.
                    int top = activityWeakReference.get().mListView.getFirstVisiblePosition();
                    int bottom = activityWeakReference.get().mListView.getLastVisiblePosition();
                    int first = top+2;
                    if(bottom<=first){
                        first =top;
                    }
                    // getChildAt counts from the first visible row.
                    View view = activityWeakReference.get().mListView.getChildAt(first - top);
                    // The child can be null if the list has not laid out yet, and then no guide is
                    // shown. Other failures while reading views are caught and only logged.
                    if(view!=null) {
                        View more = ViewHolder.get(view, R.id.checkbox);  //more button
                        activityWeakReference.get().showMoreGuide(more);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                super.handleMessage(msg);
            }
        }
    }
}
