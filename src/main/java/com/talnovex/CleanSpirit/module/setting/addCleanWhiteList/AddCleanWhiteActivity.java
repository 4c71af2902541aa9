/*
 * Browses the SD card folder tree so the user can add a folder or file path to the cleaning
 * whitelist. If ScanSD has not finished, a spinner shows until ScanSDCardOKEvent arrives. initData
 * then saves a FolderSizeModel holding the root's used space and asks Presenter to list the root.
 * Presenter answers through the IView callbacks and EventBus events. onScanFolderOver builds a
 * fresh adapter and starts size calculation, FolderSizeEvent fills in the size text of a visible
 * row, and CalculateFolderOverEvent re-sorts the rows and, after going back, restores the scroll
 * position. Navigation state lives in mCurrentPath and in the mLastViewIndex stack of scroll
 * positions. The cleaning callbacks drive a progress dialog and a result dialog.
 */
package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.tuyenmonkey.mkloader.MKLoader;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter.Presenter;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.DeleteFolderUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddCleanWhiteActivity extends AppCompatActivity  implements IView, BaseListAdapter.onInternalClickListener {
    private final static String TAG = "WClean - FileBrowseActivity";


    public static final String EXTRA_ROOT_PATH = "root_path";
    public static final String EXTRA_PATH_ARRAY = "path_array";

    private ActionBar mActionBar;
    private ListView mListView;
    private MKLoader mLoading;

    private TextView mScanNum;

    /**
     * Selects how back navigation works. When true, the parent path is cut from mCurrentPath. When
     * false, saved lists are popped from mPaths. initData sets it to true.
     */
    private boolean mIsNormal = true;



    private FolderAdapter mAdapter;//适配器



    private String mCurrentPath;//当前所在的目录
    /**
     * Stack of earlier folder listings, pushed by intoFolder only when mIsNormal is false.
     */
    private Stack<List<FolderModel>> mPaths; //用于保存多个路径用于返回
    /**
     * Last visible list position, pushed each time a folder is entered and popped after returning
     * so the parent list can scroll back there.
     */
    private Stack<Integer>  mLastViewIndex;//最后一个控件的下标
    private List<PackageInfo> mPackages;//已经安装的程序列表

    private Presenter presenter;


    /**
     * Starts at -1 and is passed to presenter.calculateFolderSize in updateListView.
     */
    private long currentFolderSize = -1;
    private long chooseFolderSize = 0;


    /**
     * Set when navigating back, so the next CalculateFolderOverEvent pops a saved scroll position.
     * Entering a folder clears it.
     */
    private boolean isBackIntoFolder = false;


    @Override        /* 第一次进入时 */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_clean_white_activity);


        initUI();
        mLastViewIndex = new Stack<>();

        // Locks on the class object, so only one instance of this activity reads the installed
        // package list at a time.
        synchronized (getClass()){
            mPackages = getPackageManager().getInstalledPackages(0);
        }

        presenter  = new Presenter(this);
        mAdapter = new FolderAdapter(this);

        // Registering before the scan-state check means a ScanSDCardOKEvent posted after the check
        // still reaches onScanSDCardOK.
        EventBus.getDefault().register(this);//事件订阅
        if (ScanSD.getInstance().isScanOver()) {//SD卡扫描完成
            initData();
        } else {
            startScanUI();//开始动画
        }
    }


    //扫描完成后加载数据
    private void initData() {
        String rootPath = SDCardUtils.getSDCardPath();//转到SD卡面板
        String storagePath = SDCardUtils.getSDCardPath();

        //获取比较长的更新 mCurrentPath 字段
        if(rootPath.length() > storagePath.length()){
            intoFolder(rootPath);
            mCurrentPath = rootPath;
        }else {

            //保存根文件夹的大小
            long size = SDCardUtils.getAllSize() - SDCardUtils.getAvailableSize() ;//其他文件的大小 = 内存容量 - 可用空间
            FolderSizeModel model = new FolderSizeModel(SDCardUtils.getSDCardPath(),size,System.currentTimeMillis(),0);

            CacheDatabase.getLiteOrm().save(model);
            intoFolder(SDCardUtils.getSDCardPath());

            mCurrentPath = SDCardUtils.getSDCardPath();
        }

        mIsNormal = true;


        /**
         * tip
         * */
        Boolean isShouldTip = (Boolean) SPUtils.get(getApplicationContext(),"file_delete_tip",true);
        if(isShouldTip){
            helpTip();
            SPUtils.put(getApplicationContext(),"file_delete_tip",false);
        }
    }

    /**
     * 初始化UI
     * */
    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getString(R.string.add_clean_list));
        }

        mListView = findViewById(R.id.folder_list);
        mLoading = findViewById(R.id.app_loading);
        mScanNum = findViewById(R.id.scan_app_num);
    }

    /**
     * 开始扫描时，显示动画
     * */
    private void startScanUI() {

        mLoading.setVisibility(View.VISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
    }


    /**
     * 扫描完成时，动画结束
     * */
    private void stopScanUI() {
        mLoading.setVisibility(View.GONE);
        mScanNum.setVisibility(View.GONE);
    }


    /**
     * 清理暂停时显示对话框
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event){

        SDCardUtils.showPauseDialog(event,this);
    }


    /**
     * 显示文件的用户选择界面
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event){


        DeleteFolderUtils.getInstance().showUserConfirmDialog(event.getTip() ,event.getCurrentPath() ,event.getFormApp() ,this,event.getImagePaths());
    }


    /**
     * 扫描SD卡完成后消息
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanSDCardOK(ScanSDCardOKEvent event){
        WLog.d(TAG,"onScanSDCardOK");
        // Hides the scanning spinner before loading the root listing that the finished scan makes
        // available.
        stopScanUI();
        initData();
    }



    private ProgressDialog progressDialog;
    @Override
    public void beginClean(int totalNum) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.cleaning));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(totalNum);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    @Override
    public void cleaningNum(int cleanNum, int totalNum, String path, DeleteFolderUtils.DeleteMode deleteMode, long size) {
        progressDialog.setProgress(cleanNum);
    }

    @Override
    public void cleanOver(long cleanSize) {
        // Removes every checked row. The i-- makes the row that shifts into slot i get checked
        // too. For example, with rows 2 and 3 checked, removing 2 moves 3 into slot 2, and i--
        // followed by i++ revisits slot 2.
        for (int i = 0;i<mAdapter.getList().size();i++){
            if(mAdapter.getList().get(i).isCheck()){
                mAdapter.getList().remove(i);
                i--;
            }
        }
        if(currentFolderSize - cleanSize < 0){
        }
        mAdapter.notifyDataSetChanged();
        // Recomputes the selected size from the rows that remain and clamps it at 0.
        chooseFolderSize = getChooseFolderSize();
        if(chooseFolderSize < 0){
            chooseFolderSize = 0;
        }
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(getString(R.string.clean_out) + Formatter.formatFileSize(getApplicationContext(),cleanSize));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        Button btnPositive =dialog.getButton(AlertDialog.BUTTON_POSITIVE );
        Button btnNegative =dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("添加清理白名单");
    }


    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("添加清理白名单");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter's work and unsubscribes from EventBus so no further events reach the
        // destroyed activity.
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar up arrow steps back one folder, the same as the back key, instead of
                // always closing the screen.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    private void helpTip() {
        final String tip =
                "加入清理白名单，扫描垃圾时，会被屏蔽掉。";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(tip);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        Button btnPositive =dialog.getButton(AlertDialog.BUTTON_POSITIVE );
        Button btnNegative =dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }
    @Override
    public void onClickListener(View parentV, View view, Integer position, Object values) {


        // Positions at or beyond the current list size are ignored.
        if (position < mAdapter.getList().size()) {
            FolderModel model = mAdapter.getList().get(position);

            if (view.getId() == R.id.add_btn) {

                // The label is the path relative to the SD root. For example, with root
                // "/storage/emulated/0" and path "/storage/emulated/0/Download", it is
                // "/Download". For the root itself it stays empty.
                String appName = "";
                if (model.getPath().length() > SDCardUtils.getSDCardPath().length()) {
                    appName = model.getPath().substring(SDCardUtils.getSDCardPath().length());
                }

                // When the row is linked to an app, the name is appended in brackets, as in
                // "/Download（Notes)".
                if (!model.getAppName().isEmpty()) {
                    appName = appName + "（" + model.getAppName() + ")";
                }
                WhiteCleanBean bean = new WhiteCleanBean(model.getPath(), appName);
                CacheDatabase.getLiteOrm().save(bean);
                mAdapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.root_layout) {
                onRootLayout(position);
            }
        }
    }

    /**
     * Opens the clicked row by type: folders are entered, images, videos and documents go to their
     * viewers, and other types do nothing.
     */
    private void onRootLayout(int position){
        FileType type = mAdapter.getList().get(position).getType();

        switch (type) {
            case FOLDER://进入下个目录
                String path = mAdapter.getList().get(position).getPath();
                // Saves the parent's last visible position before leaving, so that going back can
                // scroll to it.
                int index = mListView.getLastVisiblePosition();
                mLastViewIndex.push(index);
                intoFolder(path);
                mCurrentPath = path;
                isBackIntoFolder = false;
                break;
            case IMAGE://启动图片浏览Activity

                // Only image rows go into the gallery list, so currentIndex is the clicked image's
                // index among images. For example, rows [folder, image, folder, image] clicked at
                // 3 give two images and currentIndex 1.
                ArrayList<String> imageList = new ArrayList<String>(mAdapter.getCount());
                int currentIndex = 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (mAdapter.getList().get(i).getType() == FileType.IMAGE) {
                        imageList.add("file://" + mAdapter.getList().get(i).getPath());
                        if (i == position) {
                            currentIndex = imageList.size() - 1;
                        }
                    }
                }

                Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
                intent.putStringArrayListExtra("images", imageList);
                intent.putExtra("position", currentIndex);
                intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                startActivity(intent);
                break;
            case VIDEO://启动视频浏览Activity
                String videoURL = mAdapter.getList().get(position).getPath();
                Intent playerIntent = new Intent();
                playerIntent.putExtra("video_url", videoURL);
                playerIntent.setClass(this, VideoPlayerActivity.class);
                startActivity(playerIntent);
                break;
            case WORD://启动第三方应用软件
                String docPath = mAdapter.getList().get(position).getPath();
                CommonUtils.openFile(this, new File(docPath));
                break;
            default:
                break;
        }
    }


    /**
     * 获取当前文件夹的大小
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FolderSizeEvent event){
        // Only rows currently on screen are updated. Events for off-screen indexes are dropped.
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if(event.getIndex() >= first && event.getIndex() <= last  ) {
            //处于显示区域内
            FolderModel model = mAdapter.getList().get(event.getIndex());
            String size = Formatter.formatFileSize(this, model.getSize());


            // ListView children are numbered from the first visible row, so the adapter index is
            // shifted by first.
            TextView textView = ViewHolder.get(mListView.getChildAt(event.getIndex()-first), R.id.time);

            if (model.getType().equals(FileType.FOLDER)) {
                // containType is a bit set of content kinds. Each set bit appends its label, and
                // substring(1) below drops the first character of the joined labels.
                byte containType = (byte) model.getContainType();

                StringBuilder contain = new StringBuilder();

                if ((SDCardUtils.IMAGE & containType) > 0) {
                    contain.append(getString(R.string.image2));//图片
                }

                if ((SDCardUtils.VIDEO & containType) > 0) {
                    contain.append(getString(R.string.video2));//视频
                }

                if ((SDCardUtils.MUSIC & containType) > 0) {
                    contain.append(getString(R.string.music2));//音乐
                }

                if ((SDCardUtils.DOC & containType) > 0) {
                    contain.append(getString(R.string.doc2));//文档
                }

                if (contain.length() > 0) {
                    size = size + getString(R.string.contain) + contain.substring(1) + ")";
                }

                textView.setText(size);

            } else {
                textView.setText(size);
            }
        }
    }

    /**
     * 计算完成一个文件夹的大小
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CalculateFolderOverEvent event){
        // Sorts again now that the folder sizes are known.
        Collections.sort(mAdapter.getList());
        Integer viewIndex = -1;
        if(isBackIntoFolder){
            try {
                // Popping an empty stack throws EmptyStackException. The exception is caught and
                // viewIndex stays -1, so there is no scrolling.
                viewIndex = mLastViewIndex.pop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Scrolls only for a positive index, because position 0 is already at the top.
        if (isBackIntoFolder && viewIndex>0) {
            mAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(viewIndex);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 进入到下个文件夹
     * @param path  文件夹路径
     */
    private void intoFolder(String path) {

        // In normal mode nothing is saved, because going back rebuilds the parent from its path.
        if(!mIsNormal){
            mPaths.push(mAdapter.getList());//保存当前目录,用于返回时使用
        }

        // The presenter returns the listing through onScanFolderOver.
        presenter.intoFolder(path);
    }

    private void updateListView(ArrayList<FolderModel> folderList) {
        // A fresh adapter is built for each folder, so the row and add-button click listeners must
        // be registered again.
        mAdapter = new FolderAdapter(this);
        mAdapter.setList(folderList);

        Collections.sort(mAdapter.getList());
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        mAdapter.setOnInViewClickListener(R.id.add_btn, this);

        mListView.setAdapter(mAdapter);


        // Sizes are computed by the presenter and reported through FolderSizeEvent and
        // CalculateFolderOverEvent.
        presenter.calculateFolderSize(mAdapter.getList(),currentFolderSize);
    }

    /**
     * Sums the sizes of checked rows and also stores the total in chooseFolderSize.
     */
    private long getChooseFolderSize(){
        long size = 0;
        for (FolderModel folderModel:mAdapter.getList()){
            if (folderModel.isCheck()){
                size = size + folderModel.getSize();
            }
        }
        chooseFolderSize = size;
        return chooseFolderSize;
    }

    @Override
    public void onBackPressed() {

        WLog.d(TAG, "onBackPressed: "+mCurrentPath);

        if(mIsNormal){
            // Closes when no folder has been entered or the path is shorter than the SD root.
            // Otherwise the last path segment is cut off, so "/storage/emulated/0/DCIM/Camera"
            // becomes "/storage/emulated/0/DCIM".
            if (mLastViewIndex.size()==0 || mCurrentPath.length() < SDCardUtils.getSDCardPath().length()) {
                finish();
            } else {
                int index = mCurrentPath.lastIndexOf("/");
                String path = mCurrentPath.substring(0, index);
                intoFolder(path);
                // The flag makes the next CalculateFolderOverEvent restore the saved scroll
                // position.
                isBackIntoFolder = true;

                mCurrentPath = path;
            }
        }else {
            if (mPaths.size() == 0) {
                finish();
            } else {
                List<FolderModel> folderList = mPaths.pop();

                Collections.sort(folderList);
                mAdapter = new FolderAdapter(this);
                mAdapter.setList(folderList);
                mListView.setAdapter(mAdapter);
                isBackIntoFolder = true;
            }
        }
        /**
         * 停止计算当前页面的文件夹大小
         * */
        presenter.stopCalculateSize();
    }

    @Override
    public void onScanFolderOver(ArrayList<FolderModel> folderList, long size) {
        // Presenter callback with the new folder's entries. The size argument is not used here.
        updateListView(folderList);
    }


    @Override
    public void onStopClean() {



    }


}
