/*
 * Shows backed-up cloud images in a full-screen pager, with a floating action sheet to delete,
 * restore to the device or share the image in view. The launching screen passes three
 * index-aligned lists (display images, local paths, cloud object keys) plus a start index. Every
 * action reads all three lists at mCurrentPosition, which the page-change listener keeps in step.
 * Delete asks the server first; on success it removes the cloud object and that entry from each
 * list, then rebuilds the pager. Restore downloads on a pool thread while progress events from the
 * event bus update the loading display.
 */
package com.talnovex.CleanSpirit.module.cloud;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.config.QServiceCfg;
import com.talnovex.CleanSpirit.module.cloud.presenter.FullScreenImageAdapter;
import com.talnovex.CleanSpirit.module.update.model.DownloadProgressEvent;
import com.talnovex.CleanSpirit.module.user.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MD5Util;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.ResetFileUitls;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.AutoNotifyViewPager;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.Fab;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FullScreenImageActivity extends BaseActivity implements FullScreenImageAdapter.FullScreenImageListener, View.OnClickListener {

    private static final String TAG = "WClean -  FullScreenImageGalleryActivity";

    public static final String EXTAR_HIDE_DELTE_BOOLEAN = "HIDE_DELTE";

    public static final String EXTRA_CAN_SHARE = "EXTRA_CAN_SHARE";

    /**
     * Cloud object keys, index-aligned with localPath and mImages: index i in each list describes
     * the same image, so a removal must hit all three at the same index.
     */
    private List<String> cloudPath;
    /**
     * Device file paths for each image. A path is checked to see whether a restore is needed, and
     * is also the download target, the share source and the identifier sent to the server on
     * delete.
     */
    private List<String> localPath;

    private AutoNotifyViewPager mViewPager;
    private FullScreenImageAdapter mFullScreenImageGalleryAdapter;
    private List<String> mImages;

    /**
     * Status bar color saved when the sheet opens, so onHideSheet can put it back.
     */
    private int statusBarColor;

    /**
     * Index of the page in view. It stays 0 until a page-change event arrives and is read by
     * delete, restore and share.
     */
    private int mCurrentPosition;

    private int mStartPosition;

    private ActionBar actionBar;

    private PaletteColorType mPaletteColorType;


    private Toolbar mToolbar;


    private MaterialSheetFab materialSheetFab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView or the framework throws. The
        // overlay mode lets images draw under the translucent action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.image_full_screen_for_cloud);
        // Paired with the unregister in onDestroy; this registration is what delivers
        // DownloadProgressEvent to onEvent during a restore.
        EventBus.getDefault().register(this);

        bindViews();

        // Read before setupFab, which hides the delete button when this flag is set.
        isHideDelete = getIntent().getBooleanExtra(EXTAR_HIDE_DELTE_BOOLEAN, false);

        setSupportActionBar(mToolbar);


        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
        }

        Intent intent = getIntent();

        // These keys match the ones ImageFragment puts into the launch intent. Without extras the
        // lists stay null and the pager gets null data.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mImages = bundle.getStringArrayList("images");

                localPath = bundle.getStringArrayList("localPaths");

                cloudPath = bundle.getStringArrayList("cloudPaths");

                mPaletteColorType = (PaletteColorType) bundle.get("palette_color_type");

                mStartPosition = bundle.getInt("position");
            }
        }

        // The pager is set up only after the lists are read, because the adapter is built from
        // them.
        setUpViewPager();
        setupFab();

    }


    /**
     * Wires the floating button to its sheet and dim overlay, hides the delete entry when asked,
     * and routes the three sheet buttons to onClick.
     */
    private void setupFab() {

        final Fab fab = findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.background_card);
        int fabColor = getResources().getColor(R.color.theme_accent);

        if (isHideDelete) {
            findViewById(R.id.fab_delete).setVisibility(View.GONE);
        }

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, sheetColor, fabColor);
        // The overlay dims the screen while the sheet is open, so the status bar is darkened to
        // match and restored on close.
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                // Save current status bar color
                statusBarColor = getStatusBarColor();
                // Set darker status bar color to match the dim overlay
                setStatusBarColor(getResources().getColor(R.color.theme_primary_dark2));
            }

            @Override
            public void onHideSheet() {
                // Restore status bar color
                setStatusBarColor(statusBarColor);
            }
        });

        findViewById(R.id.fab_delete).setOnClickListener(this);
        findViewById(R.id.fab_save).setOnClickListener(this);
        findViewById(R.id.fab_share).setOnClickListener(this);
    }

    /**
     * Before Lollipop the window has no status bar color API, so 0 is returned. setStatusBarColor
     * does nothing on those versions, so that 0 is never applied.
     */
    private int getStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getWindow().getStatusBarColor();
        }
        return 0;
    }

    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics library can
        // time the visit.
        MobclickAgent.onPageStart("全屏查看图");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("全屏查看图");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // Detaches the page listener that setUpViewPager added.
        removeListeners();
    }

    @Override
    public void onClick(View view) {
        // Handle clicks for the 3 buttons.
        materialSheetFab.hideSheet();
        // The sheet is hidden first so it does not stay open over whichever action follows.
        switch (view.getId()) {
            case R.id.fab_delete:
                // Debounce: deleteTime starts at 0, so the first tap always passes. A tap within
                // 1500 ms of the last accepted one only shows an error toast. For example, taps at
                // 10000 and 11000 ms delete once; a tap at 11600 ms is accepted again.
                if (System.currentTimeMillis() - deleteTime > 1500) {
                    deleteImage();
                    deleteTime = System.currentTimeMillis();
                } else {
                    Toasty.error(this, getString(R.string.back_to_up_page), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fab_save:
                resetImage();
                break;
            case R.id.fab_share:
                shareSingleImage();
                break;
            default:
                break;
        }

    }


    public void shareSingleImage() {



        // Sharing needs the local copy; if it has not been restored yet, only an info toast is
        // shown.
        if (!new File(localPath.get(mCurrentPosition)).exists()) {
            Toasty.info(WeChatCacheApplication.getContext(), "先恢复到本才能分享", Toast.LENGTH_SHORT).show();
        } else {
            String rowPath = localPath.get(mCurrentPosition).replace("file://", "");
            Intent shareIntent = new Intent();
            Uri imageUri = Uri.fromFile(new File(rowPath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider", new File(rowPath));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
            MobclickAgent.onEvent(getApplicationContext(), "ShareImage");
        }
    }


    private void bindViews() {
        mViewPager = findViewById(R.id.vp);
        mToolbar = findViewById(R.id.toolbar);

    }


    /**
     * Builds the adapter from the lists read in onCreate and registers the page listener before
     * jumping to the start page. It then titles that page.
     */
    private void setUpViewPager() {
        mFullScreenImageGalleryAdapter = new FullScreenImageAdapter(mImages, localPath, mPaletteColorType);
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.addOnPageChangeListener(mViewPagerOnPageChangeListener);
        mViewPager.setCurrentItem(mStartPosition);
        mFullScreenImageGalleryAdapter.setListener(this);

        setActionBarTitle(mStartPosition);
    }


    /**
     * The title is one-based over the adapter count; for example, position 2 in a 10-page adapter
     * shows "3 of 10". No title is set while there are no images.
     */
    private void setActionBarTitle(int position) {
        if (mViewPager != null && mImages != null && mImages.size() > 0) {
            int totalPages = mViewPager.getAdapter().getCount();

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(String.format("%d of %d", position + 1, totalPages));
        }
    }

    private void removeListeners() {
        mViewPager.removeOnPageChangeListener(mViewPagerOnPageChangeListener);

    }

    /**
     * Only onPageSelected acts: it records the new index and refreshes the title.
     */
    private final AutoNotifyViewPager.OnPageChangeListener mViewPagerOnPageChangeListener = new AutoNotifyViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position);
                mCurrentPosition = position;
                setActionBarTitle(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Set from the launch intent; when true the delete button is removed from the sheet.
     */
    private boolean isHideDelete = false;


    /**
     * Asks the server to forget the current image, named by its local path, sending a timestamp
     * and a signature derived from it. The path is captured now and looked up again on reply,
     * since the page in view may change while the request runs.
     */
    private void deleteImage() {
        final String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String path = localPath.get(mCurrentPosition);

        Observable<BaseRet> observable = NetRequestUtils.postHttp(
                SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "cloud/delete"
                ,
                "&timestamp=" + timestamp + "&sign=" + MD5Util.getSign(timestamp)
                        + "&openId=" + openId + "&localPath=" + path, BaseRet.class
        );

        // The request runs on the shared pool. The reply is handled on the main thread because it
        // changes the lists and the pager.
        observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseRet>() {
                    @Override
                    public void call(BaseRet baseRet) {
                        // Code 0 means the server accepted. Only then is the cloud object deleted
                        // and the entry dropped from all three lists at the same index.
                        if (baseRet.getCode() == 0) {
                            int position = localPath.indexOf(path);
                            deleteCloud(cloudPath.get(position));
                            mImages.remove(position);
                            localPath.remove(position);
                            cloudPath.remove(position);
                            // the image shown moves up one when an earlier one goes
                            if (position < mCurrentPosition) mCurrentPosition--;
                            refreshPageView();
                        } else {
                            Toasty.error(WeChatCacheApplication.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toasty.error(WeChatCacheApplication.getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Deletes the object with the given key from the backup bucket on a pool thread. The outcome
     * is only logged, so the lists and pager have already changed whether or not this succeeds.
     */
    private void deleteCloud(final String cloudPath) {
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                String bucket = "backup-cloud";
                DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(bucket, cloudPath);
                deleteObjectRequest.setSign(10, null, null);
                try {
                    QServiceCfg.instance(WeChatCacheApplication.getContext()).cosXmlService.deleteObject(deleteObjectRequest);
                    WLog.d("TEST", "success ");
                } catch (CosXmlClientException e) {
                    WLog.d("TEST", "CosXmlClientException =" + e.toString());
                } catch (CosXmlServiceException e) {
                    WLog.d("TEST", "CosXmlServiceException =" + e.toString());
                }
            }
        });
    }


    /**
     * Refits the pager after a removal: it closes the screen when nothing is left, and steps the
     * index back when it points past the end. Example: with three images and index 2 deleted, two
     * remain; 2 - 1 = 1 < 2, so the index becomes 1.
     */
    private void refreshPageView() {
        if (mImages.size() == 0) {
            finish();
            return;
        }

        if (mImages.size() - 1 < mCurrentPosition) {
            mCurrentPosition--;
        }
        mFullScreenImageGalleryAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages from the changed lists
        // before jumping back to the index.
        mViewPager.setAdapter(mFullScreenImageGalleryAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);
        setActionBarTitle(mCurrentPosition);
    }

    /**
     * Time in milliseconds of the last accepted delete tap, used by the debounce in onClick.
     */
    private long deleteTime = 0;

    /**
     * Restores the current image from the cloud to its local path, unless the file is already
     * there. The download URL is the stored cloud file base URL followed by the object key.
     */
    private void resetImage() {

        if (new File(localPath.get(mCurrentPosition)).exists()) {
            Toasty.info(WeChatCacheApplication.getContext(), "本地文件已经存在", Toast.LENGTH_SHORT).show();
        } else {
            beginLoading("恢复中...", 100);
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    String url = SPUtils.get(WeChatCacheApplication.getContext(), "CLOUD_FILE_URL", "http://cloud-files.example/") + cloudPath.get(mCurrentPosition);
                    String path = localPath.get(mCurrentPosition);
                    // This runs on a pool thread. Success is judged afterwards by whether the file
                    // now exists, not by anything this call returns.
                    ResetFileUitls.download(url, path, true);
                    subscriber.onNext(path);

                }
            })
                    .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            // Success means the target file exists after the download. A null
                            // path, a missing file or an error in the chain all end in the failure
                            // message.
                            if (s != null && new File(s).exists()) {
                                loadingOver("恢复成功");
                            } else {
                                loadingOver("恢复失败");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            loadingOver("恢复失败");
                        }
                    });

        }
    }


    /**
     * Delivered on the main thread so it can update the loading display, with progress shown out
     * of 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadProgressEvent event) {
        loadingNum("恢复中...", event.getProgress(), 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter callback that asks for confirmation. Confirming runs the same server delete as the
     * sheet button; cancelling closes the whole screen.
     */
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
        AlertDialog alertDialog = builder.show();
        // The dialog's buttons can only be fetched once it is shown, so they are styled after
        // show().
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);

    }

    @Override
    public void onBackPress() {
        // Back first closes an open sheet; only when the sheet is closed does it fall through to
        // the default back handling.
        if (materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            super.onBackPressed();
        }
    }


}
