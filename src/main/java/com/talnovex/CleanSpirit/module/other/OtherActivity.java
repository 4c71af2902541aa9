/*
 * Lists the files found by the presenter's scan in a sectioned pinned-header list and lets the
 * user open, share, delete or back them up to the cloud. The presenter's results arrive through
 * showVideoList, which copies them into the mGroundList and mChildList that the adapter holds by
 * reference. Selection lives in each OtherData flag, the mSelectNum counter and the inherited
 * mIsSelectStatus; each change of mode calls invalidateOptionsMenu so onPrepareOptionsMenu swaps
 * the action items. A backup goes through checkCloud, then upload runs a multipart upload on a
 * pool thread that reports to onProgress, and then uploadInfo records the result.
 */
package com.talnovex.CleanSpirit.module.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tuyenmonkey.mkloader.MKLoader;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.cloud.CloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.other.Presenter.OtherActivityPresenter;
import com.talnovex.CleanSpirit.module.other.Presenter.OtherActivityPresenterImpl;
import com.talnovex.CleanSpirit.module.user.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.MD5Util;
import com.talnovex.CleanSpirit.utils.MultipartUploadHelper;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseSectionAdapter;
import com.talnovex.CleanSpirit.widget.Adapter.OtherListViewAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.talnovex.CleanSpirit.widget.PinnedHeaderListView.PinnedHeaderListView;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Acts as the presenter's view, as the adapter's click and long-click listener, as the click
 * listener for the menu action views, and as the upload progress listener.
 */
public class OtherActivity extends BaseActivity implements OtherActivityView, BaseSectionAdapter.onInternalChildClickListener, BaseSectionAdapter.onInternalChildLongClickLister, View.OnClickListener, CosXmlProgressListener {

    private static final String TAG = "WClean - OtherActivity";

    private PinnedHeaderListView mListView;
    private MKLoader mLoading;
    private TextView mScanNum;
    private OtherActivityPresenter mPresenter;
    /**
     * Holds only the most recent cloud-check request, so that onDestroy can unsubscribe it.
     */
    private Subscription mCheckSubscription;
    /**
     * mTotalNum and mHasCleanNum drive the delete progress: onDeleteNum sets them and onDeleteOne
     * counts up toward the total.
     */
    private int mTotalNum;
    private int mHasCleanNum;
    private OtherListViewAdapter mAdapter;
    /**
     * mGroundList and mChildList are parallel: group key i belongs to child list i. The adapter
     * keeps these exact instances, so they are refilled in place and never reassigned.
     */
    private ArrayList<Integer> mGroundList;
    private ArrayList<ArrayList<OtherData>> mChildList;
    /**
     * Number of items whose isSelect flag is set. The click, long-click, choose-all, back and
     * delete handlers keep it in step with the flags.
     */
    private int mSelectNum = 0;
    /**
     * Set only when the one-time guide is shown; the choose click clears it up.
     */
    private TourGuide tutorialHandler;
    private IWXAPI msgApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_activity);
        Toolbar mtoolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The UI and adapter must exist before the presenter starts scanning, because its
        // callbacks touch mAdapter and the loading views.
        initUI();

        mPresenter = new OtherActivityPresenterImpl(this);
        mPresenter.scanOtherPath(this);
    }

    private void initUI() {
        mLoading = findViewById(R.id.other_loading);
        mScanNum = findViewById(R.id.scan_other_num);
        mListView = findViewById(R.id.other_list_view);

        // The capacity of 4 is only an initial size; more sections can be added.
        mChildList = new ArrayList<>(4);
        mGroundList = new ArrayList<>(4);

        mAdapter = new OtherListViewAdapter(this, mGroundList, mChildList);
        // Taps on the row body and on the upload button both go to onChildClickListener, which
        // branches on the id of the view that was clicked.
        mAdapter.setOnInChildViewClickListener(R.id.other_child_layout, this);
        mAdapter.setOnInChildViewClickListener(R.id.upload, this);
        mAdapter.setOnInChildViewLongClickListener(R.id.other_child_layout, this);
        mListView.setAdapter(mAdapter);

        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Paired with onPageEnd in onPause, so the page time covers only the span while the
        // activity is in the foreground.
        MobclickAgent.onPageStart("文档");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("文档");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.other_activity_actions, menu);
        initMenu(menu);
        return true;
    }

    /**
     * Looks the items up by position, so the menu resource must order them as choose-all, delete,
     * share, choose. onClick switches on the clicked view's id, so each action view must carry its
     * item's id.
     */
    private void initMenu(Menu menu) {
        MenuItem menuItem = menu.getItem(0);
        ImageView chooseAllView = (ImageView) menuItem.getActionView();
        chooseAllView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_choose_all));
        chooseAllView.setOnClickListener(this);

        ImageView deleteView = (ImageView) menu.getItem(1).getActionView();
        deleteView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_delete));
        deleteView.setOnClickListener(this);

        ImageView shareView = (ImageView) menu.getItem(2).getActionView();
        shareView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_share));
        shareView.setOnClickListener(this);

        ImageView chooseView = (ImageView) menu.getItem(3).getActionView();
        chooseView.setBackgroundResource(R.mipmap.ic_choose);
        chooseView.setOnClickListener(this);
    }

    private void initGuide(Menu menu) {
        // A saved flag makes the tooltip appear at most once. It is written right after the guide
        // starts, so it is not shown again even if the user never taps.
        Boolean hasTip = (Boolean) SPUtils.get(this, "TIP_IMAGE", false);
        if (!hasTip) {
            MenuItem menuItem = menu.getItem(3);
            ImageView actionView = (ImageView) menuItem.getActionView();
            ToolTip toolTip = new ToolTip()
                    .setTitle(getString(R.string.look_here))
                    .setDescription(getString(R.string.batches))
                    .setGravity(Gravity.LEFT | Gravity.BOTTOM);
            tutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                    .motionType(TourGuide.MotionType.ClickOnly)
                    .setPointer(new Pointer())
                    .setToolTip(toolTip)
                    .setOverlay(new Overlay())
                    .playOn(actionView);
            SPUtils.put(this, "TIP_IMAGE", true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        if (mIsSelectStatus) {
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.share).setVisible(true);
            menu.findItem(R.id.choose_all).setVisible(true);
            menu.findItem(R.id.choose).setVisible(false);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.choose_all).setVisible(false);
            if (mAdapter.getCount() > 0) {
                menu.findItem(R.id.choose).setVisible(true);
                initGuide(menu);
            } else {
                menu.findItem(R.id.choose).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                share();
                break;

            case R.id.delete: {
                WLog.d(TAG, "onOptionsItemSelected delete");
                delete();
                break;
            }

            case R.id.choose_all:
                chooseAll();
                break;
            case R.id.choose: {
                // The guide overlay is removed before entering select mode. A failure during
                // cleanup is only printed, so choose still runs.
                if (tutorialHandler != null) {
                    try {
                        tutorialHandler.cleanUp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                choose();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Walks every section looking for selected items. A second selected item stops with an error
     * toast, so only a single file can be shared. No selection or a file that no longer exists
     * gives an info toast instead.
     */
    private void share() {
        File file = null;
        for (ArrayList<OtherData> list : mChildList) {
            for (OtherData data : list) {
                if (data.isSelect) {
                    if (null == file) {
                        file = new File(data.path);
                    } else {
                        Toasty.error(this, getString(R.string.not_support_mutil), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        if (file != null && file.exists()) {
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri shareUri = Uri.fromFile(file);
            // From Android N, plain file URIs cannot be passed to other apps, so a FileProvider
            // content URI with a read grant replaces them. The authority string must match the
            // provider declared for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareUri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", file);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            share.putExtra(Intent.EXTRA_STREAM, shareUri);
            share.setType("*/*");
            startActivity(Intent.createChooser(share, "Share"));
            MobclickAgent.onEvent(this, "ShareOtherFile");
        } else {
            Toasty.info(this, getString(R.string.chooise), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter stop its own work. A cloud check that is still pending is
        // unsubscribed so its callback cannot touch a finished activity.
        mPresenter.onDestroy();
        if (mCheckSubscription != null) {
            mCheckSubscription.unsubscribe();
        }
        WLog.d(TAG, "onDestroy");
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        mLoading.setVisibility(View.GONE);
        mScanNum.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        // INVISIBLE keeps the loader's space in the layout while the count text is reused to show
        // the no-files message.
        mLoading.setVisibility(View.INVISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
        mScanNum.setText(getString(R.string.no_other_tip));
    }

    @Override
    public void scanOtherFileNum(int num) {
        mScanNum.setText(String.format(getString(R.string.scan_other_num), num));
    }

    @Override
    public void showVideoList(SparseArray<ArrayList<OtherData>> list) {
        mGroundList.clear();
        mChildList.clear();

        for (int i = 0; i < list.size(); i++) {
            int key = list.keyAt(i);
            mGroundList.add(key);
            ArrayList<OtherData> tmplist = list.get(key);
            mChildList.add(tmplist);
        }

        for (int i = 0; i < mChildList.size(); i++) {
            ArrayList<OtherData> tmplist = mChildList.get(i);
            WLog.d(TAG, "showVideoList: " + i + " " + tmplist.size());
        }

        WLog.d(TAG, "showVideoList: " + mGroundList.size() + " " + mChildList.size());

        // refreshList also rebuilds the menu and shows the empty view when no sections came back.
        refreshList();

    }

    @Override
    public void onChildClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        WLog.d(TAG, "onChildClickListener");

        // values is the row's item as passed by the adapter. Changing its flag here changes the
        // same object held in mChildList.
        final OtherData data = (OtherData) values;

        if (v.getId() == R.id.upload) {
            // An empty stored open id means no WeChat account is bound. The user is offered a
            // login request with the snsapi_userinfo scope instead of an upload.
            String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
            if (TextUtils.isEmpty(openId)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("绑定微信可获取免费备份云空间!");
                builder.setTitle(R.string.tip);
                builder.setNegativeButton("马上绑定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Without the WeChat app the request cannot be handled, so only an
                            // error toast is shown. The loading dialog opened after sending is not
                            // dismissed in this activity.
                            if (msgApi.isWXAppInstalled()) {
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "login";
                                msgApi.sendReq(req);
                                LoadingDialog.Builder builder = new LoadingDialog.Builder(OtherActivity.this);
                                builder.setTitle("正在加载中...");
                                builder.create().show();
                            } else {
                                Toasty.error(WeChatCacheApplication.getContext(), getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                );
                CustomDialog dialog = builder.create();
                dialog.show();
            } else {
                // A bound user goes to a server check first; upload only starts if the server
                // answers code 0.
                checkCloud(data.path);
            }
        } else {
            CheckBox selectCover = ViewHolder.get(parentV, R.id.other_select_cover);
            // In select mode a tap toggles the item. Deselecting the last one leaves select mode:
            // with two selected, two taps take mSelectNum from 2 to 1 to 0, and the second tap
            // exits.
            if (mIsSelectStatus) {
                if (data.isSelect()) {
                    selectCover.setChecked(false);
                    data.setSelect(false);
                    if (--mSelectNum <= 0) {
                        mIsSelectStatus = false;
                        invalidateOptionsMenu();
                        mAdapter.setSelectStatus(false);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mSelectNum++;
                    data.setSelect(true);
                    selectCover.setChecked(true);
                }
            } else {
                // Outside select mode a tap opens the file in another app.
                CommonUtils.openFile(this, new File(data.path));
                MobclickAgent.onEvent(this, "OpenOther");
            }
        }

    }

    private void checkCloud(final String path) {
        // Strips the file scheme so that the server gets a plain path and File can measure the
        // size on disk.
        final String rowPath = path.replace("file://", "");
        String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
        String url = SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "cloud/check";
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The request is signed with the current timestamp through MD5Util.getSign and carries the
        // open id, the local path and the size in bytes.
        Observable<BaseRet> observable = NetRequestUtils.postHttp(url, "&timestamp=" + timestamp + "&sign=" + MD5Util.getSign(timestamp) + "&openId=" + openId + "&localPath=" + rowPath + "&size=" + new File(rowPath).length(), BaseRet.class);
        // The request runs on a pool thread and the result is handled on the main thread, because
        // the handlers show toasts and dialogs.
        mCheckSubscription = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseRet>() {
                @Override
                public void call(BaseRet baseRet) {
                    // Code 0 starts the upload, -1 says the file is already backed up, and any
                    // other code is treated as no space left. A null result does nothing.
                    if (baseRet != null) {
                        if (baseRet.getCode() == 0) {
                            // Passes the original path; upload strips the scheme again itself.
                            upload(path);
                        } else if (baseRet.getCode() == -1) {
                            Toasty.info(WeChatCacheApplication.getContext(), "已经备份过啦！", Toast.LENGTH_SHORT).show();
                        } else {
                            showNoSpaceTip();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Any network or parsing failure only logs and shows a failure toast. There is
                    // no retry.
                    WLog.d(TAG, throwable.getMessage());
                    Toasty.error(WeChatCacheApplication.getContext(), "备份失败", Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    /**
     * Offers two ways out when the cloud space is used up: the screen for managing space and the
     * screen for buying more.
     */
    private void showNoSpaceTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("云空间已经用完了!");
        builder.setTitle(R.string.tip);

        // Add the buttons
        builder.setPositiveButton("管理云空间", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(OtherActivity.this, CloudActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("增加云空间", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(OtherActivity.this, CloudPayActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        );

        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void upload(final String path) {
        final String rowPath = path.replace("file://", "");

        // The progress dialog's maximum is the file size in bytes, the same unit onProgress
        // reports.
        beginLoading("正在备份...", (int) new File(rowPath).length());

        // Network work must stay off the main thread, so both the upload and the record post run
        // in this pool task.
        ThreadPoolUtils.getThread().execute(new Runnable() {
                @Override
                public void run() {

                    MultipartUploadHelper multipartUploadHelperSample = new MultipartUploadHelper();
                    // The current millisecond prefix keeps cloud names distinct when files with
                    // the same name are uploaded. For example, report.pdf at 1234 becomes
                    // 1234_report.pdf.
                    String cloudName = System.currentTimeMillis() + "_" + StringUtils.getPathFileName(rowPath);
                    WLog.d(TAG, "cloudName: " + cloudName + "  " + new File(rowPath).length());
                    multipartUploadHelperSample.start(rowPath, cloudName, OtherActivity.this);

                    // uploadInfo runs after start returns, on the same thread. Its exceptions are
                    // only printed, so the user gets no message if it fails.
                    try {
                        uploadInfo(rowPath, cloudName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );
    }

    @Override
    public void onProgress(final long progress, final long max) {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingNum("正在备份到云端", (int) progress, (int) max);
                    // Percent of bytes sent: 512 of 2048 gives 25.0. At 100 or more the dialog
                    // switches to its success state.
                    float result = (float) (progress * 100.0 / max);
                    WLog.d(TAG, "progress =" + (long) result + "% ------------" + progress + "/" + max);
                    if (result >= 100) {
                        loadingOver("备份成功");
                    }
                }
            }
        );

    }

    /**
     * Tells the server where the local file went in the cloud. It uses the same timestamp-and-sign
     * scheme as checkCloud, with fileType 3 and an empty thumbnail.
     */
    private void uploadInfo(String localPath, String cloudPath) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = MD5Util.getSign(timestamp);
        String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
        // sendPost blocks until the server answers, so it must stay on the pool thread that upload
        // uses. The reply is only logged.
        String ret = NetRequestUtils.sendPost(SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "cloud/backup", "&timestamp=" + timestamp + "&sign=" + sign + "&openId=" + openId + "&localPath=" + localPath + "&cloudPath=" + cloudPath + "&thumbnail=&fileType=3&size=" + new File(localPath).length());
        WLog.d(TAG, "upload" + ret);
    }

    @Override
    public void onChildLongClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values) {
        WLog.d(TAG, "onChildLongClickListener");

        OtherData data = (OtherData) values;
        if (!data.isSelect()) {
            data.setSelect(true);
            mSelectNum++;
            mIsSelectStatus = true;
            mAdapter.setSelectStatus(true);
            mAdapter.notifyDataSetChanged();
        }
        // Shows the row's cover directly, so the pressed row changes without waiting for the
        // adapter to redraw.
        ViewHolder.get(parentV, R.id.other_select_cover).setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPress() {
        if (isSelectStatus()) {
            mPresenter.updateAllSelectStatus(mChildList, false);
            mSelectNum = 0;
            mIsSelectStatus = false;
            invalidateOptionsMenu();
            mAdapter.setSelectStatus(false);
            mAdapter.notifyDataSetChanged();
            WLog.d(TAG, "onBackPress");
        } else {
            finish();
        }
    }

    /**
     * Called both after a scan and after a delete. With no sections left it hides the loader and
     * count and shows the empty view.
     */
    @Override
    public void refreshList() {
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
        if (mChildList.size() <= 0) {
            mLoading.setVisibility(View.GONE);
            mScanNum.setVisibility(View.GONE);
            // A ViewStub is replaced in the layout once inflated, so a later lookup returns null;
            // the null check keeps it from being inflated twice.
            ViewStub stub = findViewById(R.id.empty_tip);
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    @Override
    public void delete() {
        // The presenter deletes the selected items from both lists and reports back through
        // onDeleteNum, onDeleteOne and onDeleteOver. Analytics records one deletion and several
        // deletions as separate events.
        if (mSelectNum > 0) {
            mPresenter.delete(mChildList, mGroundList);
            if (mSelectNum > 1) {
                MobclickAgent.onEvent(this, "DeleteMoreOneOther");
            } else {
                MobclickAgent.onEvent(this, "DeleteOneOther");
            }
        } else {
            // With nothing selected, the user only gets a dialog saying nothing was chosen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.choose_0_other);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
            );
            AlertDialog dialog = builder.show();

            Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
            btnNegative.setTextSize(14);
            btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
            btnPositive.setTextSize(14);
        }
    }

    @Override
    public void onDeleteNum(int num) {
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onDeleteOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.deleting), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onDeleteOver() {
        loadingOver(getString(R.string.delete_other_ok));
        mIsSelectStatus = false;
        invalidateOptionsMenu();
        mAdapter.setSelectStatus(false);
        mSelectNum = 0;
        refreshList();
    }

    @Override
    public void choose() {
        if (mPresenter != null) {
            mIsSelectStatus = true;
            invalidateOptionsMenu();
            mAdapter.setSelectStatus(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void chooseAll() {
        super.chooseAll();
        if (mSelectNum == mAdapter.getCount()) {
            mPresenter.updateAllSelectStatus(mChildList, false);
            mSelectNum = 0;
        } else {
            mSelectNum = mAdapter.getCount();
            mPresenter.updateAllSelectStatus(mChildList, true);
        }
    }

}
