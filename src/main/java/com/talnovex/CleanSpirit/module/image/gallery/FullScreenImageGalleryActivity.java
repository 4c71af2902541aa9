/*
 * Shows a list of image paths in a full-screen swipe pager and offers delete, save-to-gallery,
 * share and cloud backup from a floating action sheet. onCreate reads the list, palette type and
 * start index from the launch intent, builds the pager, registers the WeChat API and sets up the
 * sheet. Page changes keep mCurrentPosition in step, and each action works on the image at that
 * index. Delete, save and the backup check run on a pool thread through RxJava and return to the
 * main thread to update the list, pager and toasts. Backup first asks the server whether the file
 * may be stored, then uploads it in parts while reporting progress through onProgress, and then
 * posts a backup record to the server.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;
import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.cloud.CloudActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudPayActivity;
import com.talnovex.CleanSpirit.module.image.bean.DeleteImageNumEvent;
import com.talnovex.CleanSpirit.module.user.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.MD5Util;
import com.talnovex.CleanSpirit.utils.MultipartUploadHelper;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.AutoNotifyViewPager;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.LoadingDialog;
import com.talnovex.CleanSpirit.widget.Fab;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Acts as its own adapter listener (deleteCurrentImage), as the click listener for the four sheet
 * buttons, and as the progress listener handed to the upload helper.
 */
public class FullScreenImageGalleryActivity extends BaseActivity implements FullScreenImageGalleryAdapter.FullScreenImageListener,
        View.OnClickListener, CosXmlProgressListener {

    private static final String TAG = "WClean -  FullScreenImageGalleryActivity";

    public static final String EXTRA_CAN_SHARE = "EXTRA_CAN_SHARE";

    /**
     * Intent extra key; when true, the delete button in the sheet is hidden.
     */
    public static final String EXTAR_HIDE_DELTE_BOOLEAN = "HIDE_DELTE";

    private FullScreenImageGalleryAdapter mFullScreenImageGalleryAdapter;
    private AutoNotifyViewPager mViewPager;
    private Toolbar mToolbar;
    private ActionBar actionBar;
    /**
     * Index into mImages of the page on screen; set by the page listener and adjusted after a
     * delete so it keeps pointing at the same image.
     */
    private int mCurrentPosition;
    private int mStartPosition;
    private List<String> mImages;
    /**
     * Holds only the cloud check request, so onDestroy can unsubscribe it and its result is not
     * delivered after the activity is gone.
     */
    private Subscription mCheckSubscription;
    private PaletteColorType mPaletteColorType;
    /**
     * Null unless the first-time tip was shown; opening the sheet cleans it up.
     */
    private TourGuide tutorialHandler;

    private MaterialSheetFab materialSheetFab;
    /**
     * Status bar colour saved when the sheet opens and restored when it closes.
     */
    private int statusBarColor;
    private IWXAPI msgApi;
    private boolean isHideDelete = false;
    /**
     * Time in milliseconds of the last accepted delete tap; starting at 0 lets the first tap
     * through.
     */
    private long deleteTime = 0;

    private final AutoNotifyViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new AutoNotifyViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Mirrors the selected page into mCurrentPosition and the "n of m" title.
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position);
                mCurrentPosition = position;
                setActionBarTitle(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or Android throws; the overlay
        // lets the pager draw under the translucent action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.image_gallery_full_screen);

        bindViews();

        // Read before setupFab runs, because setupFab uses it to hide the delete button.
        isHideDelete = getIntent().getBooleanExtra(EXTAR_HIDE_DELTE_BOOLEAN, false);

        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // 0x33 alpha is about 20% opacity, so the bar is a faint black tint over the image.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        }

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The list, palette type and start index all come from the same extras bundle; the
                // adapter below needs them, so they must be read before setUpViewPager.
                mImages = extras.getStringArrayList("images");
                mPaletteColorType = (PaletteColorType) extras.get("palette_color_type");
                mStartPosition = extras.getInt("position");
            }
        }

        setUpViewPager();

        // The registered API object is later used to check that the app is installed and to send
        // the sign-in request when the user has no stored openId.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        setupFab();
    }


    private void setupFab() {
        final Fab fab = findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.background_card);
        int fabColor = getResources().getColor(R.color.theme_accent);

        // Hiding the view only removes it from the sheet; its click listener is still attached
        // below.
        if (isHideDelete) {
            findViewById(R.id.fab_delete).setVisibility(View.GONE);
        }

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay,
                sheetColor, fabColor);

        // Set material sheet event listener
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                // Saves the colour before switching to the darker one, so onHideSheet can put it
                // back.
                statusBarColor = getStatusBarColor();
                setStatusBarColor(getResources().getColor(R.color.theme_primary_dark2));
                // Opening the sheet ends the first-time tip overlay; failures there are printed
                // and ignored so the sheet still opens.
                if(tutorialHandler != null) {
                    try{
                        tutorialHandler.cleanUp();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onHideSheet() {
                setStatusBarColor(statusBarColor);
            }
        });

        findViewById(R.id.fab_delete).setOnClickListener(this);
        findViewById(R.id.fab_save).setOnClickListener(this);
        findViewById(R.id.fab_share).setOnClickListener(this);
        findViewById(R.id.fab_upload).setOnClickListener(this);
        initGuide(fab);
    }

    private void initGuide(View view) {
        // The preference flag is set right after the tip is played, so the tip shows once per
        // install even if the user never taps it.
        Boolean hasTip = (Boolean) SPUtils.get(this, "TIP_SHOW_IMAGE", false);
        if (!hasTip) {
            ToolTip toolTip = new ToolTip()
                    .setTitle("这是重要图片吗?")
                    .setDescription("在这里可以把这张图片备份起来")
                    .setGravity(Gravity.TOP|Gravity.LEFT);

            tutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                    .motionType(TourGuide.MotionType.ClickOnly)
                    .setPointer(new Pointer())
                    .setToolTip(toolTip)
                    .setOverlay(new Overlay())
                    .playOn(view);

            SPUtils.put(this, "TIP_SHOW_IMAGE", true);
        }
    }

    /**
     * 获取状态栏颜色（API >= 21 有效）
     */
    private int getStatusBarColor() {
        // Returns 0 below API 21; that 0 is only ever handed back to setStatusBarColor, which
        // ignores it on those versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP? getWindow().getStatusBarColor() : 0;
    }

    /**
     * 设置状态栏颜色（API >= 21 有效）
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics library times each visit to this
        // screen.
        MobclickAgent.onPageStart("全屏查看图"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("全屏查看图");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page listener and cancels a pending cloud check so neither fires into a
        // destroyed activity.
        removeListeners();
        if (mCheckSubscription != null) {
            mCheckSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View view) {
        // Hide the sheet
        materialSheetFab.hideSheet();

        switch (view.getId()) {
            case R.id.fab_delete:
                // A delete is accepted only when more than 1500 ms have passed since the last
                // accepted one: accepted at t=10000, a tap at 11200 (gap 1200) is refused with a
                // toast and one at 11600 goes through. Refused taps do not move deleteTime.
                if(System.currentTimeMillis() - deleteTime > 1500) {
                    deleteImage();
                    deleteTime = System.currentTimeMillis();
                } else {
                    Toasty.error(this, getString(R.string.back_to_up_page), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fab_save:
                saveImage();
                break;
            case R.id.fab_share:
                shareSingleImage();
                break;
            case R.id.fab_upload:
                // An empty stored openId means the user has not bound an account, so a bind dialog
                // is shown instead of starting the backup.
                String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
                if(TextUtils.isEmpty(openId)) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("绑定微信可获取免费备份云空间!");
                    builder.setTitle(R.string.tip);
                    builder.setNegativeButton("马上绑定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // Sends an auth request with the user-info scope, then shows a
                                    // loading dialog; without the app installed, only an error
                                    // toast appears.
                                    if(msgApi.isWXAppInstalled()) {
                                        final SendAuth.Req req = new SendAuth.Req();
                                        req.scope = "snsapi_userinfo";
                                        req.state = "login";
                                        msgApi.sendReq(req);

                                        LoadingDialog.Builder builder = new LoadingDialog.Builder(FullScreenImageGalleryActivity.this);
                                        builder.setTitle("正在加载中...");
                                        builder.create().show();
                                    } else {
                                        Toasty.error(WeChatCacheApplication.getContext(), FullScreenImageGalleryActivity.this.
                                                getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    CustomDialog dialog = builder.create();
                    dialog.show();
                } else {
                    checkCloud();
                }
                break;
        }
    }

    private void checkCloud() {
        String rowPath = mImages.get(mCurrentPosition).replace("file://", "");

        final String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
        // Base URL comes from preferences with a built-in default, and "cloud/check" is appended.
        String url = SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "cloud/check";
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Form body of timestamp, an MD5 sign of that timestamp, openId, local path and size in
        // bytes; File.length gives 0 for a missing file.
        Observable<BaseRet> observable = NetRequestUtils.postHttp(url,"&timestamp=" + timestamp +
                "&sign=" + MD5Util.getSign(timestamp) +
                "&openId=" + openId +
                "&localPath=" + rowPath +
                "&size=" + new File(rowPath).length(), BaseRet.class);

        // The request runs on the shared pool and the reply is handled on the main thread, where
        // dialogs and toasts can be shown.
        mCheckSubscription = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseRet>() {
                    @Override
                    public void call(BaseRet baseRet) {
                        // Code 0 starts the upload, -1 means the file is already backed up, any
                        // other code shows the out-of-space dialog; a null reply does nothing.
                        if(baseRet != null) {
                            if(baseRet.getCode() == 0) {
                                upload();
                            } else if(baseRet.getCode() == -1) {
                                Toasty.info(WeChatCacheApplication.getContext(), "已经备份过啦！", Toast.LENGTH_SHORT).show();
                            } else {
                                showNoSpaceTip();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network or parse errors are logged and reported with a toast; nothing is
                        // retried.
                        WLog.d(TAG, throwable.getMessage());
                        Toasty.error(WeChatCacheApplication.getContext(), "备份失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showNoSpaceTip() {
        // The dialog offers two ways on: manage existing cloud space or buy more.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("云空间已经用完了!");
        builder.setTitle(R.string.tip);
        builder.setPositiveButton("管理云空间",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(FullScreenImageGalleryActivity.this, CloudActivity.class);
                            startActivity(intent);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("增加云空间",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(FullScreenImageGalleryActivity.this, CloudPayActivity.class);
                            startActivity(intent);
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void upload() {
        // Resolved on the main thread before the pool thread starts, so a later swipe does not
        // change which file is uploaded.
        final String rowPath = mImages.get(mCurrentPosition).replace("file://", "");
        File file = new File(rowPath);
        // The progress dialog is sized with the file length in bytes, matching the progress units
        // reported to onProgress.
        beginLoading("正在备份...", (int)file.length());

        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                MultipartUploadHelper multipartUploadHelperSample = new MultipartUploadHelper();

                // Prefixing the current milliseconds keeps cloud names distinct when files with
                // the same name are backed up, e.g. "12345_a.jpg".
                final String cloudName = System.currentTimeMillis() + "_" + StringUtils.getPathFileName(rowPath);
                WLog.d(TAG, "cloudName: " + cloudName + "  " + (new File(rowPath)).length());
                //上传文件:
                multipartUploadHelperSample.start(rowPath, cloudName, FullScreenImageGalleryActivity.this);

                // Any exception from posting the record is printed so it does not escape the pool
                // thread.
                try {
                    uploadInfo(rowPath, cloudName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onProgress(final long progress, final long max) {
        // The dialog must be updated on the main thread, so each progress report is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingNum("正在备份到云端", (int)progress, (int)max);
                // Percent of bytes sent, e.g. 512 of 2048 gives 25.0; when progress reaches max
                // the result is 100 and the dialog closes with a success message.
                float result = (float) (progress * 100.0 / max);
                WLog.d(TAG, "progress =" + (long) result + "% ------------" + progress + "/" + max);

                if(result >= 100) {
                    loadingOver("备份成功");
                }
            }
        });
    }

    private void uploadInfo(String localPath, String cloudPath) {
        // A fresh timestamp and sign are made for this second request rather than reusing the ones
        // from the check.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = MD5Util.getSign(timestamp);
        final String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
        // Synchronous post on the calling pool thread; thumbnail is sent empty, fileType is "1",
        // and the reply is only logged.
        String ret = NetRequestUtils.sendPost(SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "cloud/backup", "&timestamp="+timestamp + "&sign="+sign + "&openId="+openId +
                    "&localPath=" + localPath +
                    "&cloudPath=" + cloudPath +
                    "&thumbnail=" +
                    "&fileType=" + "1" + "&size=" + new File(localPath).length());

            WLog.d(TAG, "upload" + ret);
    }

    /**
     * 分享单张图片
     */
    public void shareSingleImage() {
        // Shares the image on screen; the prefix is stripped to build a File.
        String rowPath = mImages.get(mCurrentPosition).replace("file://", "");
        Intent shareIntent = new Intent();
        Uri imageUri = Uri.fromFile(new File(rowPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this,
                    "com.talnovex.CleanSpirit.fileprovider",
                    new File(rowPath));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        // A chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
        MobclickAgent.onEvent(getApplicationContext(), "ShareImage");
    }

    private void bindViews() {
        mViewPager = findViewById(R.id.vp);
        mToolbar = findViewById(R.id.toolbar);
    }

    private void setUpViewPager() {
        // The adapter gets the same list object that deletes shrink, so notifyDataSetChanged sees
        // removals.
        mFullScreenImageGalleryAdapter = new FullScreenImageGalleryAdapter(mImages, mPaletteColorType);
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);

        // The start page is set after the adapter is attached, and the title is set by hand
        // because the page listener may not report the initial page.
        mViewPager.setCurrentItem(mStartPosition);
        mFullScreenImageGalleryAdapter.setListener(this);
        setActionBarTitle(mStartPosition);
    }

    private void setActionBarTitle(int position) {
        // Builds a 1-based title: position 2 of 10 pages shows "3 of 10". Skipped when the list is
        // null or empty.
        if (mViewPager != null && mImages != null && mImages.size() > 0) {
            int totalPages = mViewPager.getAdapter().getCount();
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(String.format("%d of %d", position + 1, totalPages));
            }
        }
    }

    private void removeListeners() {
        mViewPager.removeOnPageChangeListener(mViewPagerOnPageChangeListener);
    }

    private void deleteImage() {
        // the image tapped, though the user swipes on before the pool thread starts
        final String path = mImages.get(mCurrentPosition);
        // File and database work runs on the pool; only the list and pager updates come back to
        // the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String rowPath = path.replace("file://", "");
                final File file = new File(rowPath);
                String fileName = file.getName();

                // The image is copied to the trash first, then its database row is removed, then
                // the original file is deleted; a failed delete is only logged.
                FileUtils.moveImgToTrash(getApplicationContext(), rowPath, fileName);
                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(MediaFileBean.class).
                        equals("_path", rowPath));
                boolean deleted = file.delete();
                if (!deleted) {
                    WLog.d(TAG, "fail to delete");
                }

                // Posts one event with a count of 1 and one with the removed path, so subscribers
                // elsewhere can update totals and drop the entry.
                EventBus.getDefault().post(new DeleteImageNumEvent(1));
                EventBus.getDefault().post(new DeleteSingeImageEvent(path));

                // Emits the path as it appears in mImages, prefix included, so indexOf on the main
                // thread finds the entry.
                subscriber.onNext(path);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String deletedPath) {
                        // Looks the entry up by value instead of using mCurrentPosition, since the
                        // user may have swiped while the delete ran.
                        int position = mImages.indexOf(deletedPath);
                        mImages.remove(position);
                        // the image shown moves up one when an earlier one goes
                        if (position < mCurrentPosition) mCurrentPosition--;
                        refreshPageView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void refreshPageView() {
        // When the last image is deleted, the activity closes.
        if (mImages.size() == 0) {
            finish();
            return;
        }

        // Steps back when the deleted image was the last page: with 5 images shown at index 4,
        // after a delete the size is 4, 4 - 1 = 3 < 4, so the index becomes 3.
        if (mImages.size() - 1 < mCurrentPosition) {
            mCurrentPosition--;
        }

        mFullScreenImageGalleryAdapter.notifyDataSetChanged();
        // Setting the adapter again rebuilds every page after a removal; the current item and
        // title are then restored from mCurrentPosition.
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);
        setActionBarTitle(mCurrentPosition);
    }

    private void saveImage() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The index is read when the pool thread runs, so the copy is made of whichever
                // page is on screen at that moment.
                String rowPath = mImages.get(mCurrentPosition).replace("file://", "");
                // The copy helper returns the new path, or null, in which case the main-thread
                // step does nothing.
                String newPath = SDCardUtils.copyMediaToGallery(rowPath);
                subscriber.onNext(newPath);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String newPath) {
                        if(newPath != null) {
                            // The copy is passed to the media scanner, stamped with the current
                            // time and announced with a scan broadcast; a failing broadcast is
                            // printed and the success toast is still shown.
                            MediaScannerConnection.scanFile(FullScreenImageGalleryActivity.this, new String[]{newPath}, null, null);
                            File file = new File(newPath);
                            file.setLastModified(System.currentTimeMillis());
                            Uri localUri = Uri.fromFile(file);//Uri.fromFile(path)这个方法能得到文件的URI
                            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);//启动扫描
                            WLog.d(TAG, "update file " + file.getPath());
                            try {
                                sendBroadcast(localIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Toasty.info(FullScreenImageGalleryActivity.this, getString(R.string.save_image_ok), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow closes the screen; the item is still passed to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void deleteCurrentImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.video_no_show);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteImage();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog dialog = builder.show();
        // Buttons can be fetched and styled only after show(), since AlertDialog creates them
        // then.
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14f);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14f);
    }

    @Override
    public void onBackPress() {
        // Back closes an open sheet first and leaves the screen only when the sheet is already
        // hidden.
        if (materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            super.onBackPressed();
        }
    }
}
