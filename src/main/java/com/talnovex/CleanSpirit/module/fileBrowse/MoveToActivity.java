/*
 * Lets the user browse folders on the phone or external storage and copy a source path, given in
 * the intent, into the folder currently open, using a shell "cp -r". Listing is left to
 * MovePresenter: it calls back onScanFolderOver with the rows, then posts EventBus events as each
 * folder's size is found and when sizing ends. Browsing waits for the ScanSD scan to finish, which
 * arrives as ScanSDCardOKEvent. The fields storagePath, mCurrentPath and mLastViewIndex hold the
 * navigation state; callers of intoFolder set mCurrentPath after it. Once a copy ends, the cached
 * FileBean records are rewritten to the destination and the parent sizes are raised.
 */
package com.talnovex.CleanSpirit.module.fileBrowse;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.tuyenmonkey.mkloader.MKLoader;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderSizeModel;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.CalculateFolderOverEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.MoveFolderAdapter;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.MovePresenter;
import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.DeleteFolderUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.Shell;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the presenter's IView, as the row-button listener for each adapter, and as the listener
 * for the phone/SD storage switch.
 */
public class MoveToActivity extends AppCompatActivity implements IView,
        BaseListAdapter.onInternalClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Intent extra for the first folder to open. It is used only when it is longer than the SD
     * card root path; otherwise the root is opened.
     */
    public static final String EXTRA_ROOT_PATH = "root_path";
    /**
     * Intent extra for the file or folder to copy. It is read into copyPath and quoted into the cp
     * command.
     */
    public static final String EXTRA_COPY_PATH = "copy_path";
    private static final String TAG = "WClean - MoveToActivity";
    private MoveFolderAdapter mAdapter;
    private ListView mListView;
    private ActionBar mActionBar;
    /**
     * Starts true and is set true in initData. It gates the storage switch and the walk up through
     * folders in onBackPressed.
     */
    private boolean mIsNormal = true;
    private long currentFolderSize = -1;// Size of the current folder, -1 while unknown
    private long chooseFolderSize = 0;// Folder size selected
    private RadioGroup radioGroup;
    private String copyPath;//Source file path
    /**
     * The folder on screen. It is the destination of the copy and the starting point when back
     * walks up to the parent.
     */
    private String mCurrentPath;
    /**
     * Set by the copy dialog's cancel button. While it is true, the copy's result dialogs are not
     * shown.
     */
    private boolean cancel = false;
    /**
     * The current path is the internal SD card and external storage
     * */
    private String storagePath = SDCardUtils.getSDCardPath();
    private Stack<Integer> mLastViewIndex;//Used to store the current position of the vertical direction，Than back，Restore position
    private boolean isBackIntoFolder = false;//Whether to return to the folder
    /**
     * Lists folders, sizes them and cleans them. It reports through the IView callbacks and
     * EventBus.
     */
    private MovePresenter presenter;
    private MKLoader mLoading;
    private TextView mScanNum;
    /**
     * Progress dialog for cleaning, created in beginClean and advanced by cleaningNum.
     */
    private ProgressDialog progressDialog;
    /**
     * The copy progress dialog. The fake-progress thread keeps looping only while this dialog is
     * showing.
     */
    private CustomProgressDialog dialog;
    /**
     * Holds the copy progress value. The worker thread reads it, and the UI thread writes it.
     */
    private CustomProgressDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_activity);
        // Must run first, because initData and startScanUI touch the views it looks up.
        initUI();
        mLastViewIndex = new Stack<>();
        // The presenter and adapter have to exist before initData, since intoFolder calls
        // presenter.intoFolder and mAdapter.setChooseMode.
        presenter = new MovePresenter(this);
        mAdapter = new MoveFolderAdapter(this);
        // Registered before the scan check, so a ScanSDCardOKEvent posted while the scan is still
        // running reaches onScanSDCardOK, which then loads the data.
        EventBus.getDefault().register(this);
        if (ScanSD.getInstance().isScanOver()) {
            initData();
        } else {
            startScanUI();
        }

        copyPath = getIntent().getStringExtra(EXTRA_COPY_PATH);
        // The phone/SD switch is shown only when an external card is present.
        if (SDCardUtils.hasExtSdPath() && mIsNormal) {
            radioGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the first folder. An extra of /sdcard/DCIM, with the root /sdcard, opens DCIM. A null
     * extra or the root itself opens the root, after saving the root's used size (total minus
     * available) as a FolderSizeModel.
     */
    private void initData() {
        String rootPath = getIntent().getStringExtra(EXTRA_ROOT_PATH);
        if (rootPath != null && rootPath.length() > SDCardUtils.getSDCardPath().length()) {
            intoFolder(rootPath);
            mCurrentPath = rootPath;
        } else {
            long size = SDCardUtils.getAllSize() - SDCardUtils.getAvailableSize();
            FolderSizeModel model = new FolderSizeModel(SDCardUtils.getSDCardPath(), size, System.currentTimeMillis(), 0);
            CacheDatabase.getLiteOrm().save(model);
            intoFolder(SDCardUtils.getSDCardPath());
            mCurrentPath = SDCardUtils.getSDCardPath();
        }

        mIsNormal = true;
        // The flag defaults to true, so the tip appears on the first run and is then stored as
        // false.
        Boolean isShouldTip = (Boolean) SPUtils.get(getApplicationContext(), "file_delete_tip", true);
        if (isShouldTip) {
            helpTip();
            SPUtils.put(getApplicationContext(), "file_delete_tip", false);
        }
    }

    /**
     * Binds the toolbar, list, loader and copy button. The storage listener is attached only when
     * an external card exists.
     */
    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(R.string.file_browse);
        }

        mListView = findViewById(R.id.folder_list);
        mLoading = findViewById(R.id.app_loading);
        mScanNum = findViewById(R.id.scan_app_num);

        View view = findViewById(R.id.copy);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination is whatever folder is open at the moment of the click. Quoting
                // keeps each path one argument when names hold spaces or quotes.
                String cmd = "cp -r " + shellQuote(copyPath) + " " + shellQuote(mCurrentPath);
                WLog.d(TAG, cmd);
                showCopy(cmd);
            }
        });

        radioGroup = findViewById(R.id.radioGroup);
        if (SDCardUtils.hasExtSdPath() && mIsNormal) {
            radioGroup.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). For example, it's becomes 'it'\''s'. A null argument becomes the text
     * "null", through String.valueOf.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Shows a progress dialog, starts a fake-progress loop on a pool thread and then starts the
     * real copy. Cancelling only dismisses the dialog and sets cancel; the copy that is already
     * started goes on.
     */
    public void showCopy(final String cmd) {
        builder = new CustomProgressDialog.Builder(this);
        builder.setTitle(getString(R.string.coping));
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancel = true;
                    }
                });
        dialog = builder.create();
        builder.setMax(100);
        builder.setCurrent(0);
        dialog.setCancelable(false);
        dialog.show();
        // Reset after the dialog is shown, so a cancel from an earlier copy does not hide this
        // copy's result.
        cancel = false;
        // Simulated progress, slowing down as it approaches the end
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                // Fake progress that is not tied to the copy. Each tick adds 1 on the UI thread
                // after sleeping for a base delay plus current*50 ms. At 50 that is 200+2500 = 2.7
                // s; at 95 it is 5000+4750 ≈ 9.8 s. The loop ends at 100, or once the dialog is
                // gone because the copy is over or was cancelled.
                while (builder.getCurrent() < 100 && dialog.isShowing()) {
                    // The extra sleep grows in steps: 5 s above 90, 1 s above 71, and 200 ms
                    // otherwise.
                    if (builder.getCurrent() > 90) {
                        SystemClock.sleep(5000);
                    } else if (builder.getCurrent() > 70) {
                        SystemClock.sleep(1000);
                    } else {
                        SystemClock.sleep(200);
                    }
                    SystemClock.sleep(builder.getCurrent() * 50);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clamped so that a tick posted near the end cannot push the value
                            // past the maximum of 100.
                            builder.setCurrent(Math.min(builder.getCurrent() + 1, 100));
                        }
                    });
                }
            }
        });

        // The copy runs on its own worker, apart from the progress loop. The two are linked only
        // through the dialog: dismissing it ends the loop.
        copy(cmd);
    }

    /**
     * Copy file
     *
     * Copy the folder to the current position
     */
    public void copy(final String cmd) {
        // The folder the command copies into, kept should the user open another one meanwhile.
        final String toPath = mCurrentPath;
        // The shell copy and the database rewrite run on a ThreadPoolUtils thread. The results are
        // observed on the main thread, where the dialogs are shown.
        Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                // Only the first output line is logged. A null result is treated as a failed copy.
                List<String> stdout = Shell.run(cmd);
                // A failed copy leaves the records as they are and ends in onError.
                if (stdout == null) {
                    subscriber.onError(new Exception(cmd));
                    return;
                }
                if (stdout.size() > 0) {
                    WLog.d(TAG, stdout.get(0));
                }

                //Modify the path of the database
                // Of the source itself and what lies below it; a sibling such as photo2 stays.
                List<FileBean> list = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class)
                        .where("_path = ? or _path like ?", copyPath, copyPath + "/%"));
                // The folder that holds the source, such as /sdcard/A for /sdcard/A/photo.
                // copyPath must contain a '/' for this substring to work.
                String parentPath = copyPath.substring(0, copyPath.lastIndexOf("/"));
                for (FileBean bean : list) {
                    WLog.d(TAG, bean.getPath() + "");
                    // Moves each matched record under the destination by swapping the source
                    // parent for toPath. With toPath /sdcard/B, /sdcard/A/photo/x.jpg becomes
                    // /sdcard/B/photo/x.jpg.
                    String path = bean.getPath().replace(parentPath, toPath);
                    bean.setPath(path);
                    // The parent is recomputed from the new path. For /sdcard/B/photo/x.jpg it
                    // becomes /sdcard/B/photo.
                    bean.setParent(path.substring(0, path.lastIndexOf("/")));
                }

                // Writes the rewritten records back, so the cached entries now point at the
                // destination.
                CacheDatabase.getLiteOrm().save(list);

                List<FileBean> sourceRecords = CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class)
                        .where("_path = ?", copyPath));
                // Parent sizes are only increased when the source itself has a record. Its size is
                // added to toPath and its ancestors.
                if (sourceRecords.size() > 0) {
                    DeleteFolderUtils.getInstance().updateParentSizeAdd(toPath, sourceRecords.get(0));
                }

                // A single value is emitted, with no onCompleted. The UI reacts through onNext, or
                // through onError when the copy or a step above fails.
                subscriber.onNext(0l);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // As onNext, but the dialog says the copy failed and the screen stays.
                        if (!cancel) {
                            dialog.dismiss();
                            CustomDialog.Builder builder = new CustomDialog.Builder(MoveToActivity.this);
                            builder.setMessage(getString(R.string.copy_fail));
                            builder.setTitle(R.string.tip);
                            builder.setPositiveButton(R.string.sure,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onNext(Long size) {
                        // Nothing is shown if the user pressed cancel. The database has been
                        // rewritten either way.
                        if (!cancel) {
                            dialog.dismiss();

                            // Reloads the open folder, so the copied item appears in the list.
                            intoFolder(mCurrentPath);

                            CustomDialog.Builder builder = new CustomDialog.Builder(MoveToActivity.this);
                            builder.setMessage(getString(R.string.copy_success));
                            builder.setTitle(R.string.tip);
                            builder.setPositiveButton(R.string.sure,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // After a successful copy, OK closes the activity. The
                                            // dialog is not cancelable, so OK is the only way out.
                                            finish();
                                        }
                                    });
                            CustomDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Switches only when the chosen root differs from storagePath. The stack of saved positions is
     * cleared, because it belongs to the other storage. The presenter gets the new root before
     * listing. These branches call presenter.intoFolder directly, so the title and choose mode set
     * by this class's intoFolder are left as they were.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.radioGroupPhone: {
                WLog.d(TAG, "radioGroupPhone");
                if (!storagePath.equals(SDCardUtils.getSDCardPath())) {
                    storagePath = SDCardUtils.getSDCardPath();
                    mLastViewIndex.clear();
                    presenter.setStoragePath(SDCardUtils.getSDCardPath());
                    presenter.intoFolder(SDCardUtils.getSDCardPath());
                    mCurrentPath = SDCardUtils.getSDCardPath();
                }
                break;
            }

            case R.id.radioGroupSd: {
                WLog.d(TAG, "radioGroupSd");
                if (!storagePath.equals(SDCardUtils.getExtSDCardPath())) {
                    storagePath = SDCardUtils.getExtSDCardPath();
                    mLastViewIndex.clear();
                    presenter.setStoragePath(SDCardUtils.getExtSDCardPath());
                    presenter.intoFolder(SDCardUtils.getExtSDCardPath());
                    mCurrentPath = SDCardUtils.getExtSDCardPath();
                }
                break;
            }
        }
    }

    /**
     * Shows the loader and the counter while the ScanSD scan runs. onScanSDCardOK hides them.
     */
    private void startScanUI() {
        mLoading.setVisibility(View.VISIBLE);
        mScanNum.setVisibility(View.VISIBLE);
    }

    private void stopScanUI() {
        mLoading.setVisibility(View.GONE);
        mScanNum.setVisibility(View.GONE);
    }

    /**
     * Pause requests raised during cleaning are handed to the shared dialog helpers on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event) {
        SDCardUtils.showPauseDialog(event, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event) {
        DeleteFolderUtils.getInstance().showUserConfirmDialog(event.getTip(),
                event.getCurrentPath(), event.getFormApp(), this, event.getImagePaths());
    }

    /**
     * Runs the deferred initData when onCreate found the scan still in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanSDCardOK(ScanSDCardOKEvent event) {
        WLog.d(TAG, "onScanSDCardOK");
        stopScanUI();
        initData();
    }

    /**
     * Horizontal progress from 0 to totalNum, not cancelable by back. The cancel button's handler
     * does nothing itself.
     */
    @Override
    public void beginClean(int totalNum) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.cleaning));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(totalNum);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    /**
     * Only the cleaned count moves the bar; the path, mode and size are not used here.
     */
    @Override
    public void cleaningNum(int cleanNum, int totalNum, String path, DeleteFolderUtils.DeleteMode deleteMode, long size) {
        progressDialog.setProgress(cleanNum);
    }

    /**
     * Drops the checked rows, recomputes the selected size and reports the freed bytes in a
     * dialog.
     */
    @Override
    public void cleanOver(long cleanSize) {
        //Remove the selected
        for (int i = 0; i < mAdapter.getList().size(); i++) {
            if (mAdapter.getList().get(i).isCheck()) {
                mAdapter.getList().remove(i);
                // Steps back because removing row i shifts the next row into i. With rows 2 and 3
                // checked, row 3 moves to 2 and is checked again on the next pass.
                i--;
            }
        }

        if (currentFolderSize - cleanSize < 0) {
        }
        mAdapter.notifyDataSetChanged();
        // Recomputed from the rows that remain. With every checked row removed, this gives 0.
        getChooseFolderSize();

        if (chooseFolderSize < 0) {
            chooseFolderSize = 0;
        }
        progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(getString(R.string.clean_out) + Formatter.formatFileSize(getApplicationContext(), cleanSize));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);

    }

    /**
     * The same page name is used in onPause, so the analytics page start and end pair up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("添加清理白名单");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("添加清理白名单");
    }

    /**
     * Stops the presenter and unregisters from EventBus, so no events reach a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it walks up folders like the back key
     * does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A one-time tip, not cancelable, closed only by its OK button.
     */
    private void helpTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.move_tip);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    @Override
    public void onClickListener(View parentV, View view, Integer position, Object values) {
        // Bounds check, since rows can be removed by the add button or by cleanOver.
        if (position < mAdapter.getList().size()) {
            final FolderModel model = mAdapter.getList().get(position);
            if (view.getId() == R.id.add_btn) {
                String fileName = "";
                // The label is the path relative to storagePath, plus the app name in brackets
                // when there is one. For example, /sdcard/tencent with root /sdcard gives /tencent
                // followed by the app name.
                if (model.getPath().length() > storagePath.length()) {
                    fileName = model.getPath().substring(storagePath.length());
                }

                if (!model.getAppName().isEmpty()) {
                    fileName = fileName + "（" + model.getAppName() + ")";
                }

                WhiteCleanBean bean = new WhiteCleanBean(model.getPath(), fileName);
                CacheDatabase.getLiteOrm().save(bean);

                // intValue selects List.remove(int index). Passing the Integer itself would call
                // remove(Object) and look for an equal element.
                mAdapter.getList().remove(position.intValue());
                mAdapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.root_layout) {
                onRootLayout(position);
            }
        }
    }

    /**
     * Open the file
     */
    private void onRootLayout(int position) {
        // Folders are entered; images, videos and documents are opened. Any other type does
        // nothing.
        FileType type = mAdapter.getList().get(position).getType();
        switch (type) {
            case FOLDER:
                String path = mAdapter.getList().get(position).getPath();
                int index = mListView.getLastVisiblePosition();
                // Saves the last visible row, so CalculateFolderOverEvent can scroll back to it
                // when back returns here.
                mLastViewIndex.push(index);
                intoFolder(path);
                mCurrentPath = path;
                // False, so the size-done event for this new folder does not pop a saved position.
                isBackIntoFolder = false;
                break;
            case IMAGE:
                ArrayList<String> extraList = new ArrayList<>(mAdapter.getCount());
                int currentIndex = 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (mAdapter.getList().get(i).getType() == FileType.IMAGE) {
                        extraList.add("file://" + mAdapter.getList().get(i).getPath());
                        if (i == position) {
                            currentIndex = extraList.size() - 1;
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
                startActivity(playerIntent);
                break;
            case WORD:
                String wordPath = mAdapter.getList().get(position).getPath();
                CommonUtils.openFile(this, new File(wordPath));
                break;
        }
    }

    /**
     * EventBus Notify folder size calculation
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FolderSizeEvent event) {
        // Only a visible row is redrawn. Its child view index is the list index minus the first
        // visible position: index 7 with first 5 is child 2.
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();

        if (event.getIndex() >= first && event.getIndex() <= last) {
            FolderModel model = mAdapter.getList().get(event.getIndex());
            View view = mListView.getChildAt((event.getIndex()) - first);

            MoveFolderAdapter.updateListItemUI(view, model, this);
        }

    }

    /**
     * EventBus Calculate the folder complete notice
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CalculateFolderOverEvent event) {
        // Rows are sorted again once all sizes are known.
        Collections.sort(mAdapter.getList());

        Integer viewIndex = -1;
        if (isBackIntoFolder) {
            try {
                // On an empty stack, pop throws; the exception is caught and viewIndex stays -1,
                // so no scroll happens.
                viewIndex = mLastViewIndex.pop();// Position saved when the folder was entered
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The sorted list is shown in either case, and scrolled back to the row saved on entry
        // when that is above 0.
        if (isBackIntoFolder && viewIndex > 0) {
            mAdapter.notifyDataSetChanged();
            mListView.smoothScrollToPosition(viewIndex);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enter the folder and refresh the interface
     *
     * @param path
     */
    private void intoFolder(String path) {
        // The title is the path relative to storagePath. For example, /sdcard/DCIM under /sdcard
        // shows /DCIM. The root itself, or a path shorter than the root, shows the default title.
        if (path.length() >= storagePath.length()) {
            if (!path.equals(storagePath)) {
                mActionBar.setTitle(path.substring(storagePath.length()));
            } else {
                mActionBar.setTitle(R.string.file_browse);
            }
        } else {
            mActionBar.setTitle(R.string.file_browse);
        }

        presenter.intoFolder(path);
        // Applies to the current adapter. updateListView replaces the adapter when the presenter
        // reports the new listing.
        mAdapter.setChooseMode(0);
    }

    /**
     * Shows the folder list and starts calculating folder sizes
     * @param folderList
     */
    private void updateListView(ArrayList<FolderModel> folderList) {
        // A fresh adapter per listing, so rows from the previous folder are dropped, and the
        // row-button listeners are attached again.
        mAdapter = new MoveFolderAdapter(this);
        mAdapter.setList(folderList);
        Collections.sort(mAdapter.getList());

        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        mAdapter.setOnInViewClickListener(R.id.add_btn, this);
        mListView.setAdapter(mAdapter);
        // Size calculation starts on the sorted list, whose entries the FolderSizeEvent handler
        // later reads by index.
        presenter.calculateFolderSize(mAdapter.getList(), currentFolderSize);
    }

    /**
     * Sums the sizes of the checked rows, and stores the total in chooseFolderSize as well as
     * returning it.
     */
    private long getChooseFolderSize() {
        chooseFolderSize = 0;
        for (FolderModel folderModel : mAdapter.getList()) {
            if (folderModel.isCheck()) {
                chooseFolderSize += folderModel.getSize();
            }
        }
        return chooseFolderSize;
    }

    @Override
    public void onBackPressed() {
        // Stopped first, so that size events for the folder being left stop arriving.
        presenter.stopCalculateSize();
        if (mIsNormal) {
            //Determine whether it is to the root directory
            if (mLastViewIndex.size() != 0 && mCurrentPath.length() > storagePath.length()) {
                int index = mCurrentPath.lastIndexOf("/");
                String path = mCurrentPath.substring(0, index);

                intoFolder(path);
                // Tells the coming CalculateFolderOverEvent to pop the saved position and scroll
                // back to it.
                isBackIntoFolder = true;
                mCurrentPath = path;
            } else {
                finish();
            }
        } else {

            finish();
        }
    }

    @Override
    public void onStopClean() {
    }

    /**
     * The size argument is not used here; the list goes straight to updateListView.
     */
    @Override
    public void onScanFolderOver(ArrayList<FolderModel> folderList, long size) {
        updateListView(folderList);
    }
}
