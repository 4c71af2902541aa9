/*
 * Lets the user search device storage by name, file types, a modified-date range and a size range,
 * then open, share, copy to the gallery, inspect or delete the files found. Filter choices live in
 * fields set by the dialogs and the date picker. beginSearch gathers them through initCondition
 * and hands them to SearchPresenter, which reports back to this activity as the SearchView through
 * onProgress and onSearch. Taps on result rows go through onClickListener, which stores the chosen
 * row in mChooseModel for the menu actions that follow. Deletion runs on a pool thread and drops
 * rows on the main thread as files go, while event-bus handlers show confirmation dialogs and drop
 * rows removed from the gallery.
 */
package com.talnovex.CleanSpirit.module.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.model.event.PauseCleanEvent;
import com.talnovex.CleanSpirit.model.event.PauseForChooseEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;
import com.talnovex.CleanSpirit.module.search.prenster.SearchAdapter;
import com.talnovex.CleanSpirit.module.search.prenster.SearchPresenter;
import com.talnovex.CleanSpirit.module.search.view.SearchView;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.DeleteFolderUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.NumberProgressBar;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *    desc   : 搜索本机文件
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, SearchView, BaseListAdapter.onInternalClickListener {

    /**
     * Log tag for the WLog calls in the size dialog, onSearch and saveImage.
     */
    private static final String TAG = "WClean - SearchActivity";
    private Button deleteBtn;
    private CheckBox checkBoxAll;
    /**
     * Row last tapped in onClickListener. share, saveImage, showDetail and the menu's delete all
     * read it, so it must be set before the menu dialog is shown.
     */
    private SearchBean mChooseModel;
    /**
     * Set in onDestroy and read by the delete worker thread, which then stops posting progress and
     * completion to this activity.
     */
    private boolean hasDestroy = false;

    private Button dateBtn1;
    private Button dateBtn2;
    /**
     * Both date pickers share onDateSet, so this flag tells it which one fired: true after the
     * start-date button, false after the end-date button.
     */
    private boolean isDateBtn1 = false;

    private EditText searchEdit;
    /**
     * Name filter passed to the presenter. initCondition refreshes it from the search box, and an
     * empty string means no name filter.
     */
    private String fileName = "";
    /**
     * Types passed to the presenter, rebuilt by initCondition from fileTypeCheckedItems on each
     * search.
     */
    private List<FileType> fileTypes = new ArrayList<>();

    /**
     * Upper bound of modification time in milliseconds, taken from calendar2. When no end date is
     * set, initCondition stores its large constant here instead.
     */
    private long bigDate = 0; //大时间
    /**
     * Lower bound of modification time in milliseconds, taken from calendar1 at midnight; -1 when
     * no start date is set.
     */
    private long smallData = 0;//小时间
    /**
     * Filled from size1, the lower size choice; -1 when size1 is 0. Example: size1 = 2 gives
     * 1024*1024*10 = 10485760 bytes.
     */
    private long bigSize = 0; //大
    /**
     * Filled from size2, the upper size choice; a large constant when size2 is 0. Example: size2 =
     * 3 gives 1024*1024*50 = 52428800 bytes.
     */
    private long smallSize = 0;//小

    //文件大小 0 不限  1:1M; 2:10M; 3:50M; 4:100M;
    private int size1 = 0;
    /**
     * Code of the upper size choice, on the same scale as size1. showSize1Dialog offers only codes
     * below size2 and showSize2Dialog only codes above size1, so when both are nonzero, size1 <
     * size2.
     */
    private int size2 = 0;

    /**
     * Start date. It is created with yesterday's date on each click of the start button, then set
     * by onDateSet to midnight of the picked day.
     */
    private Calendar calendar1;
    /**
     * End date. It is created as the current time on each click of the end button; onDateSet
     * changes its day but keeps the clock time of that click.
     */
    private Calendar calendar2;

    private Button cancelBtn;
    private Button fileTypeBtn;
    private Button sizeBtn1;
    private Button sizeBtn2;

    private ListView listView;
    private SearchPresenter presenter;
    private SearchAdapter adapter;
    private NumberProgressBar progressBar;
    /**
     * Empty-result view, inflated from a ViewStub on the first empty result and only shown or
     * hidden after that.
     */
    private View emptyTip;

    /**
     * Labels for the type dialog. Index i here is index i in fileTypeCheckedItems and the branch
     * for index i in initCondition, so the three orders must stay in step.
     */
    private String[] fileTypeItems; //文件类型，图片，电影， text ppt
    /**
     * Row labels of whichever size dialog was built last. The dialogs' click listeners turn a
     * tapped row back into a code by matching these labels.
     */
    private String[] size1Items;
    /**
     * Nine flags, one per fileTypeItems entry. The type dialog writes them in place, and they
     * persist between openings of the dialog and between searches.
     */
    private final boolean[] fileTypeCheckedItems = new boolean[]{false, false, false, false, false, false, false, false, false};

    /**
     * Switches the adapter between mode 0 and mode 1 in onClick.
     */
    private CheckBox checkModel;
    /**
     * Progress of the current delete. Its maximum is the number of paths; the delete subscriber
     * advances it and dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the progress dialog's cancel button on the main thread and read by the delete worker
     * between files. It is volatile so the worker sees the change.
     */
    private volatile boolean isStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }

        // initUI binds the views that beginSearch, onClick and onSearch use later, so it runs
        // before any of them can fire.
        initUI();
        presenter = new SearchPresenter(this);
        adapter = new SearchAdapter(this);

        // Taps on these three child ids of a row reach onClickListener with the row position; taps
        // on other child views are not routed there.
        adapter.setOnInViewClickListener(R.id.checkbox, this);
        adapter.setOnInViewClickListener(R.id.more_check, this);
        adapter.setOnInViewClickListener(R.id.root_layout, this);

        // The guard keeps registration to one, matched by the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        checkBoxAll = findViewById(R.id.check_all);
        checkBoxAll.setOnClickListener(this);
        deleteBtn = findViewById(R.id.delete);
        deleteBtn.setOnClickListener(this);
        checkModel =  findViewById(R.id.choose_model);
        checkModel.setOnClickListener(this);

        // The order of these nine labels sets each type's index: 0 image, 1 music, 2 video, then
        // Word, Excel, PDF, PPT, TXT and APK, as initCondition reads them.
        fileTypeItems = new String[]{WeChatCacheApplication.getContext().getString(R.string.image), getString(R.string.music),
                getString(R.string.video), "Word", "Excel", "PDF", "PPT", "TXT", "APK"};
        // Starting list only; each size dialog rebuilds it before showing.
        size1Items = new String[]{WeChatCacheApplication.getContext().getString(R.string.no_limited), "1MB", "10MB", "50MB", "100MB"};

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking. onPause ends the same page name, so the two strings must match.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("本机搜索");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("本机搜索");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells a delete still running on the pool thread to stop sending progress and completion
        // to this activity.
        hasDestroy = true;
        // Stops any search still running in the presenter.
        presenter.stopSearch();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 删除app的文件夹前，问用户是否继续
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseCleanEvent(PauseCleanEvent event) {
        // SDCardUtils builds the dialog from the event. The choice made there can set the stop
        // flag that the delete loop checks through SDCardUtils.isStopClean.
        SDCardUtils.showPauseDialog(event, this);
    }

    /**
     * 收到暂停选择事件时，弹出用户确认对话框
     *
     * @param event 要删除的图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseForChooseEvent(PauseForChooseEvent event) {
        // Passes the event's tip, current path, source app and image paths to the shared confirm
        // dialog, with this activity as its context.
        DeleteFolderUtils.getInstance().showUserConfirmDialog(event.getTip(), event.getCurrentPath(), event.getFormApp(),
                this, event.getImagePaths());
    }

    /**
     * Buttons are wired only if the layout has them. searchEdit, listView and progressBar are used
     * later without null checks, so the layout must provide them.
     */
    private void initUI() {
        fileTypeBtn = findViewById(R.id.file_type_btn);
        if (fileTypeBtn != null) {
            fileTypeBtn.setOnClickListener(this);
        }

        dateBtn1 = findViewById(R.id.date_btn1);
        if (dateBtn1 != null) {
            dateBtn1.setOnClickListener(this);
        }

        dateBtn2 = findViewById(R.id.date_btn2);
        if (dateBtn2 != null) {
            dateBtn2.setOnClickListener(this);
        }

        sizeBtn1 = findViewById(R.id.size_btn1);
        if (sizeBtn1 != null) {
            sizeBtn1.setOnClickListener(this);
        }
        sizeBtn2 = findViewById(R.id.size_btn2);
        if (sizeBtn2 != null) {
            sizeBtn2.setOnClickListener(this);
        }

        View searchBtn = findViewById(R.id.search_btn2);
        if (searchBtn != null) {
            searchBtn.setOnClickListener(this);
        }

        View emptyBtn = findViewById(R.id.clean_btn);
        if (emptyBtn != null) {
            emptyBtn.setOnClickListener(this);
        }
        View backBtn = findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        cancelBtn = findViewById(R.id.cancel_btn);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(this);
        }

        searchEdit = findViewById(R.id.search_file_name);
        listView = findViewById(R.id.search_list);
        progressBar = findViewById(R.id.search_progress);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // IME_NULL covers the Enter key on keyboards that send no search action. A hardware
                // Enter comes here on key down and again on key up; the search starts on the down.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    MobclickAgent.onEvent(WeChatCacheApplication.getContext(), "Search");
                    ret = true;
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        beginSearch();
                }
                // Returning true consumes the search or Enter action; other actions are left to
                // the default handling.
                return ret;
            }
        });
    }

    /**
     * Opens the tapped result by type: folders in FileBrowseActivity, images in the full-screen
     * gallery, videos in the player, and anything else through CommonUtils.openFile.
     */
    private void onRootLayout(int position) {
        File file = adapter.getList().get(position).getFile();
        FileType type = FileUtils.getFileType(file);
        String path = file.getPath();
        switch (type) {
            case FOLDER:
                Intent intent = new Intent(this, FileBrowseActivity.class);
                intent.putExtra("root_path", path);
                startActivity(intent);
                break;
            case IMAGE:
                ArrayList<String> images = new ArrayList<String>(1);
                images.add("file://" + path);
                Intent galleryIntent = new Intent(this, FullScreenImageGalleryActivity.class);
                galleryIntent.putStringArrayListExtra("images", images);
                // The list holds one image, so the start position is 0.
                galleryIntent.putExtra("position", 0);
                galleryIntent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                startActivity(galleryIntent);
                break;
            case VIDEO:
                Intent playerIntent = new Intent();
                playerIntent.putExtra("video_url", path);
                playerIntent.setClass(this, VideoPlayerActivity.class);
                startActivity(playerIntent);
                break;
            default:
                CommonUtils.openFile(this, new File(path));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen, as the back button does.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_btn:
                // Clears both the field and the cached name, so the next search sees no name until
                // the user types again.
                fileName = "";
                searchEdit.setText("");
                break;
            case R.id.delete:
                // Collects the paths of checked rows. With none checked, delete still runs: its
                // loop does nothing and the done dialog shows at once.
                List<String> paths = new ArrayList<>();
                for (SearchBean bean : adapter.getList()) {
                    if (bean.isCheck()) {
                        paths.add(bean.getFile().getPath());
                    }
                }
                delete(paths);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.check_all:
                // Copies the select-all box's state to every row, then redraws.
                boolean isCheck = checkBoxAll.isChecked();
                for (SearchBean bean : adapter.getList()) {
                    bean.setCheck(isCheck);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.search_btn2:
                beginSearch();
                break;
            case R.id.file_type_btn:
                this.showFileTypeDialog();
                break;

            case R.id.date_btn1:
                // The default start is yesterday, and it also caps the picker, so the start can
                // never be today or later.
                calendar1 = Calendar.getInstance();
                calendar1.add(Calendar.DATE, -1);
                DatePickerDialog datePickerDialog;
                // If an end date is set and yesterday falls after it, the start is capped at the
                // day before the end instead. Example: today is the 20th and the end is the 10th;
                // yesterday, the 19th, is after it, so the picker opens on the 9th and is capped
                // there.
                if (calendar2 != null && calendar1.after(calendar2)) {
                    Calendar tmpCal = Calendar.getInstance();
                    // Copies only the date of calendar2 into a fresh calendar, so the add below
                    // does not move calendar2 itself.
                    tmpCal.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                    tmpCal.add(Calendar.DATE, -1);

                    datePickerDialog = DatePickerDialog.newInstance(this, tmpCal.get(Calendar.YEAR),
                            tmpCal.get(Calendar.MONTH), tmpCal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setMaxDate(tmpCal);
                } else {
                    datePickerDialog = DatePickerDialog.newInstance(this, calendar1.get(Calendar.YEAR),
                            calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.setMaxDate(calendar1);
                }

                datePickerDialog.show(getFragmentManager(), "datePicker");
                // Back presses and outside taps do not dismiss the picker.
                datePickerDialog.setCancelable(false);
                // onDateSet reads this flag only when the user confirms, which happens later on
                // the main thread, so setting it after show is enough.
                isDateBtn1 = true;
                break;
            case R.id.date_btn2:
                // The end date is capped at today.
                calendar2 = Calendar.getInstance();
                DatePickerDialog datePickerDialog2 = DatePickerDialog.newInstance(this, calendar2.get(Calendar.YEAR),
                        calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
                datePickerDialog2.setMaxDate(calendar2);

                // With a start date set, the end must be at least the day after it, which keeps
                // start before end. Example: a start on the 9th gives a minimum end of the 10th.
                if (calendar1 != null) {
                    Calendar tmpCal = Calendar.getInstance();
                    tmpCal.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
                    tmpCal.add(Calendar.DATE, 1);
                    datePickerDialog2.setMinDate(tmpCal);
                }
                datePickerDialog2.show(getFragmentManager(), "datePicker");
                datePickerDialog2.setCancelable(false);
                isDateBtn1 = false;
                break;

            case R.id.size_btn1:
                this.showSize1Dialog();
                break;
            case R.id.size_btn2:
                this.showSize2Dialog();
                break;
            case R.id.cancel_btn:
                // Stops the presenter and hides the progress views. listView, hidden by
                // beginSearch, is not shown again here.
                presenter.stopSearch();
                cancelBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case R.id.choose_model:
                // When checked, the adapter goes to mode 1 and select-all and delete are shown;
                // when unchecked, it goes to mode 0 and both are hidden.
                if (checkModel.isChecked()) {
                    adapter.setChooseMode(1);
                    checkBoxAll.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    adapter.setChooseMode(0);
                    checkBoxAll.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Starts a search only when the presenter reports it is stopped and initCondition finds at
     * least one filter. Otherwise it shows a warning or a hint.
     */
    private void beginSearch() {

        // isStop false means a search is running, so a second one is refused with a warning.
        if (!presenter.isStop()) {
            Toasty.warning(this, getString(R.string.searching), Toast.LENGTH_LONG).show();
        } else {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The search box's window token: getCurrentFocus() is null when no view has focus.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // initCondition also refreshes every filter field, so the presenter call below
                // must come after it.
                if (initCondition()) {
                    // Hides the results and the bottom bar and shows cancel and progress; onSearch
                    // reverses each of these.
                    listView.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    if (emptyTip != null) {
                        emptyTip.setVisibility(View.GONE);
                    }
                    // Stops any earlier search before the new one starts.
                    presenter.stopSearch();
                    this.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    presenter.search(fileName, fileTypes, bigDate, smallData, bigSize, smallSize);
                } else {
                    Toasty.info(this, getString(R.string.search_tip), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化条件
     *
     * @return 是否为有效搜索
     */
    private boolean initCondition() {

        // ret starts false and becomes true as soon as any one filter is set, so a search with
        // nothing chosen is refused. Example: empty name, no types, no dates and both sizes 0
        // return false.
        boolean ret = false;
        if (!searchEdit.getText().toString().isEmpty()) {
            fileName = searchEdit.getText().toString();
            ret = true;
        } else {
            fileName = "";
        }

        // Cleared first so that types unchecked since the last search do not carry over.
        fileTypes.clear();

        //文件类型
        if (fileTypeCheckedItems[0]) {
            // Indexes 0 to 8 follow fileTypeItems, and each checked flag adds one FileType.
            fileTypes.add(FileType.IMAGE);
            ret = true;
        }
        if (fileTypeCheckedItems[1]) {
            fileTypes.add(FileType.MUSIC);
            ret = true;
        }

        if (fileTypeCheckedItems[2]) {
            fileTypes.add(FileType.VIDEO);
            ret = true;
        }
        if (fileTypeCheckedItems[3]) {
            fileTypes.add(FileType.WORD);
            ret = true;
        }
        if (fileTypeCheckedItems[4]) {
            fileTypes.add(FileType.XLS);
            ret = true;
        }

        if (fileTypeCheckedItems[5]) {
            fileTypes.add(FileType.PDF);
            ret = true;
        }
        if (fileTypeCheckedItems[6]) {
            fileTypes.add(FileType.PPT);
            ret = true;
        }
        if (fileTypeCheckedItems[7]) {
            fileTypes.add(FileType.TXT);
            ret = true;
        }

        if (fileTypeCheckedItems[8]) {
            fileTypes.add(FileType.APK);
            ret = true;
        }

        //文件修改日期

        if (!dateBtn1.getText().toString().equals(getString(R.string.no_limited))) {
            // A date on the button means onDateSet ran after a start-button click that created
            // calendar1, which this branch reads.
            smallData = calendar1.getTimeInMillis();
            ret = true;
        } else {
            // -1 is the value passed when there is no start date.
            smallData = -1;
        }

        if (!dateBtn2.getText().toString().equals(getString(R.string.no_limited))) {
            bigDate = calendar2.getTimeInMillis();
            ret = true;

        } else {
            // With no end date, this large constant is passed as bigDate in place of a timestamp.
            bigDate = 12345678901234567L;
        }

        //文件大小
        //1:1M; 2:10M; 3:50M; 4:100M
        switch (size1) {
            // size1 feeds bigSize. Example: size1 = 4 gives 1024*1024*100 = 104857600 bytes, which
            // fits in an int before it widens to long.
            case 0: //不限
                bigSize = -1;
                break;
            case 1:// 1M
                bigSize = 1024 * 1024;
                ret = true;
                break;
            case 2:// 10M
                bigSize = 1024 * 1024 * 10;
                ret = true;
                break;
            case 3:// 50M;
                bigSize = 1024 * 1024 * 50;
                ret = true;
                break;
            case 4:// 100M
                bigSize = 1024 * 1024 * 100;
                ret = true;
                break;
        }
        //文件大小
        switch (size2) {
            // size2 feeds smallSize; code 0 stores the same large constant used for an open end
            // date.
            case 0: //不限
                smallSize = 12345678901234567L;
                break;
            case 1:// 1M
                smallSize = 1024 * 1024;
                ret = true;
                break;
            case 2:// 10M
                smallSize = 1024 * 1024 * 10;
                ret = true;
                break;
            case 3:// 50M;
                smallSize = 1024 * 1024 * 50;
                ret = true;
                break;
            case 4:// 100M
                smallSize = 1024 * 1024 * 100;
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * 文件大小1
     */
    public void showSize1Dialog() {
        AlertDialog.Builder builder;
        // Below KITKAT the builder uses R.style.dialog and setTitleColor darkens the title; newer
        // versions use the default theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this, R.style.dialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.search_tip1);
        builder.setIcon(R.mipmap.ic_launcher);

        //过滤项

        if (size2 == 0) {
            // size1 choices stop below size2. Example: size2 = 3 (50MB) leaves no limit, 1MB and
            // 10MB.
            size1Items = new String[]{getString(R.string.no_limited), "1MB", "10MB", "50MB", "100MB"};
        } else {
            switch (size2) {
                case 1: //1M
                    size1Items = new String[]{getString(R.string.no_limited)};
                    break;
                case 2: // 10M
                    size1Items = new String[]{getString(R.string.no_limited), "1MB"};
                    break;
                case 3: // 50M
                    size1Items = new String[]{getString(R.string.no_limited), "1MB", "10MB"};
                    break;
                case 4: // 100M
                    size1Items = new String[]{getString(R.string.no_limited), "1MB", "10MB", "50MB"};
                    break;
            }
        }

        // The checked row equals size1 because every list keeps the order no limit, 1MB, 10MB and
        // so on, and size1 stays below size2 whenever size2 is set.
        builder.setSingleChoiceItems(size1Items, size1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The tapped label, not the row number, picks the code, because the list
                        // may be cut short; the last else catches 100MB.
                        String tmp = size1Items[which];
                        if (tmp.equals(getString(R.string.no_limited))) {
                            size1 = 0;
                        } else if (tmp.equals("1MB")) {
                            size1 = 1;
                        } else if (tmp.equals("10MB")) {
                            size1 = 2;
                        } else if (tmp.equals("50MB")) {
                            size1 = 3;
                        } else {
                            size1 = 4;
                        }
                        // The choice takes effect at once, before any button is pressed.
                        sizeBtn1.setText(tmp);
                    }
                });

        // The button only closes the dialog, because the row listener has already stored the
        // choice.
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Only a button closes the dialog; back presses and outside taps do not.
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setTitleColor(dialog);
        }

        // Restyled after show, once the dialog has created its buttons.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    /**
     * Reaches the dialog's private controller and its title view by reflection and sets the title
     * text black. A missing field or denied access is printed, and the title keeps its default
     * color.
     */
    private void setTitleColor(AlertDialog dialog) {
        try {
            // mAlert and mTitleView are looked up by name, so both fields must exist in the
            // AlertDialog class in use.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            //标题
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setTextColor(Color.BLACK);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件大小2
     */
    public void showSize2Dialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            builder = new AlertDialog.Builder(this, R.style.dialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.file_simal_big);
        builder.setIcon(R.mipmap.ic_launcher);

        //过滤项

        if (size1 == 0) {
            // size2 choices start above size1. Example: size1 = 1 (1MB) leaves no limit, 10MB,
            // 50MB and 100MB.
            size1Items = new String[]{getString(R.string.no_limited), "1MB", "10MB", "50MB", "100MB"};
        } else {
            switch (size1) {
                case 1: //1M
                    size1Items = new String[]{getString(R.string.no_limited), "10MB", "50MB", "100MB"};
                    break;
                case 2: // 10M
                    size1Items = new String[]{getString(R.string.no_limited), "50MB", "100MB"};
                    break;
                case 3: // 50M
                    size1Items = new String[]{getString(R.string.no_limited), "100MB"};
                    break;
                case 4: // 100M
                    size1Items = new String[]{getString(R.string.no_limited)};
                    break;
            }
        }

        // size1Items is shared with showSize1Dialog, and the click listener reads it when a row is
        // tapped. Both dialogs rebuild it before showing, so only one size dialog may be open at a
        // time. The rows after "no limit" start at code size1 + 1, so code size2 is at row
        // size2 - size1.
        builder.setSingleChoiceItems(size1Items, size2 == 0 ? 0 : size2 - size1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Labels map back to codes as in showSize1Dialog. Example: size1 = 1 and size2 = 3
                // put 50MB at row 3 - 1 = 2, after no limit and 10MB.
                String tmp = size1Items[which];
                if (tmp.equals(getString(R.string.no_limited))) {
                    size2 = 0;
                } else if (tmp.equals("1MB")) {
                    size2 = 1;
                } else if (tmp.equals("10MB")) {
                    size2 = 2;
                } else if (tmp.equals("50MB")) {
                    size2 = 3;
                } else {
                    size2 = 4;
                }
                sizeBtn2.setText(tmp);
            }
        });

        // The button only closes the dialog, as in showSize1Dialog; "no limit" is the first row.
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logs which button was pressed; nothing else changes here.
                WLog.d(TAG, "DialogInterface--> " + which);
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setTitleColor(dialog);
        }

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    /**
     * 文件类型
     */
    public void showFileTypeDialog() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Same theme choice as the size dialogs.
            builder = new AlertDialog.Builder(this, R.style.dialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.choose);
        builder.setIcon(R.mipmap.ic_launcher);
        // The dialog shows the shared flag array, and the listener writes it as well, so choices
        // stick even before a button is pressed.
        builder.setMultiChoiceItems(fileTypeItems, fileTypeCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                fileTypeCheckedItems[which] = isChecked;
            }
        });

        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Joins the checked labels with |, then drops the last |. Example: image and PDF
                // checked gives image|PDF; with none checked the builder stays empty and the
                // button reads no limit.
                StringBuilder stringBuffer = new StringBuilder();
                for (int i = 0; i < fileTypeCheckedItems.length; i++) {

                    if (fileTypeCheckedItems[i]) {
                        stringBuffer.append(fileTypeItems[i]).append("|");
                    }
                }
                // A builder holding at least one label ends with |, which the substring removes.
                if (stringBuffer.length() > 1) {
                    String tmp = stringBuffer.substring(0, stringBuffer.length() - 1);
                    fileTypeBtn.setText(tmp);
                } else {
                    fileTypeBtn.setText(getString(R.string.no_limited));
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears every type, not just the changes made in this dialog, and the
                // button says so, as the positive button does when nothing is chosen.
                for (int i = 0; i < fileTypeCheckedItems.length; i++) {
                    fileTypeCheckedItems[i] = false;
                }
                fileTypeBtn.setText(getString(R.string.no_limited));
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setTitleColor(dialog);
        }

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(getResources().getColor(R.color.indigo_500));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(getResources().getColor(R.color.indigo_500));
        btnPositive.setTextSize(14);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        if (isDateBtn1) {
            // Calendar months start at 0, so the label adds 1.
            dateBtn1.setText(year + "/" + (month + 1) + "/" + day);
            // The start is the beginning of its day; the end below keeps the time of day taken
            // from Calendar.getInstance() at click time.
            calendar1.set(year, month, day, 0, 0, 0);
            calendar1.set(Calendar.MILLISECOND, 0);
        } else {
            dateBtn2.setText(year + "/" + (month + 1) + "/" + day);
            // Only the date changes, so calendar2 keeps the clock time taken when the end button
            // was clicked.
            calendar2.set(year, month, day);
        }
    }

    @Override
    public void onSearch(List<SearchBean> list) {
        // Called by the presenter with the results. It restores the views beginSearch hid and
        // binds the adapter to the new list.
        cancelBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        this.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

        adapter.setList(list);
        WLog.d(TAG, "list size: " + list.size());
        // Setting the adapter again on each result rebinds the list view to it.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An empty result shows the empty tip. The ViewStub is inflated on first use, and later
        // results only show or hide that view.
        if (list.size() == 0) {
            if (emptyTip == null) {
                ViewStub stub = findViewById(R.id.empty_tip);
                if (stub != null) {
                    emptyTip = stub.inflate();
                }
            } else {
                emptyTip.setVisibility(View.VISIBLE);
            }

        } else if (emptyTip != null) {
            emptyTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Moves the bar that beginSearch made visible.
        progressBar.setProgress(progress);
    }

    /**
     * 从图片浏览器中删除了一张图片
     *
     * @param event 要删除的图片的位置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteSingeImageEvent event) {
        for (int i = 0; i < adapter.getList().size(); i++) {
            SearchBean bean = adapter.getList().get(i);
            if (bean != null) {
                if (event.getPath().endsWith(bean.getFile().getPath())) {
                    adapter.getList().remove(i);
                    adapter.notifyDataSetChanged();
                    // Stops after one removal, so the loop never reads past the removed index.
                    break;
                }
            }
        }
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // The bounds check skips taps on positions that are no longer in the list, such as after a
        // delete.
        if (position < adapter.getList().size()) {
            // Stored in the field that the menu actions read when an item is picked.
            mChooseModel = adapter.getList().get(position);
            if (v.getId() == R.id.checkbox) {
                final ArrayList<DialogMenuItem> list = new ArrayList<DialogMenuItem>();
                list.add(new DialogMenuItem(getString(R.string.delete), R.mipmap.d_delete));
                list.add(new DialogMenuItem(getString(R.string.share), R.mipmap.d_share));
                // Save to album is offered only for images and videos, the two kinds saveImage can
                // copy.
                if (FileUtils.getFileType(mChooseModel.getFile()) == FileType.IMAGE
                        || FileUtils.getFileType(mChooseModel.getFile()) == FileType.VIDEO) {
                    list.add(new DialogMenuItem(getString(R.string.save_to_album), R.mipmap.d_save));
                }
                list.add(new DialogMenuItem(getString(R.string.details), R.mipmap.d_detail));

                final NormalListDialog dialog = new NormalListDialog(this, list);
                dialog.titleBgColor(getResources().getColor(R.color.indigo_500));
                dialog.title(getString(R.string.choose)).show();

                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        dialog.dismiss();
                        if (mChooseModel != null) {
                            // Items are matched by icon id, not by position, because the save item
                            // appears only for images and videos and shifts the rows after it.
                            switch (list.get(pos).mResId) {
                                case R.mipmap.d_save: //保存到相册
                                    saveImage();
                                    break;
                                case R.mipmap.d_delete: // 删除
                                    List<String> paths = new ArrayList<>();
                                    paths.add(mChooseModel.getFile().getPath());
                                    delete(paths);
                                    break;
                                case R.mipmap.d_share: //分享
                                    share();
                                    break;
                                case R.mipmap.d_detail: //文件详情
                                    showDetail();
                                    break;
                            }
                        }
                    }
                });
            } else if (v.getId() == R.id.more_check) {
                // Toggles the row's check flag; no redraw is requested here.
                if (adapter.getList().get(position).isCheck()) {
                    adapter.getList().get(position).setCheck(false);
                } else {
                    adapter.getList().get(position).setCheck(true);
                }
            } else if (v.getId() == R.id.root_layout) {
                onRootLayout(position);
            }
        }
    }

    //--------------------------------------------分享---------------------------------------------
    private void share() {

        // Sends the file through the system chooser with any MIME type.
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(mChooseModel.getFile().getPath()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0 及以上通过 FileProvider 获取 Uri
            uri = FileProvider.getUriForFile(this, "com.talnovex.CleanSpirit.fileprovider",
                    new File(mChooseModel.getFile().getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, "Share"));
        MobclickAgent.onEvent(this, "ShareOtherFile");
    }

    //--------------------------------------------保存到相册---------------------------------------------
    private void saveImage() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String rowPath = mChooseModel.getFile().getPath().replace("file://", "");

                // Stays empty for any type other than image or video; the menu offers this action
                // only for those two.
                String newPath = "";
                if (FileUtils.getFileType(rowPath) == FileType.IMAGE) {
                    newPath = SDCardUtils.copyMediaToGallery(rowPath);
                } else if (FileUtils.getFileType(rowPath) == FileType.VIDEO) {
                    newPath = SDCardUtils.copyVideoToGallery(rowPath);
                }
                // Emits one value only; the subscriber does not wait for completion.
                subscriber.onNext(newPath);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // A null path from a copy helper skips the scan, the toast and the
                        // timestamp update.
                        if (path != null) {
                            MediaScannerConnection.scanFile(SearchActivity.this, new String[]{path}, null, null);
                            Toasty.info(SearchActivity.this, getString(R.string.save_image_ok), Toast.LENGTH_SHORT).show();
                            //更新文件日期

                            File file = new File(path);
                            // Sets the copy's modified time to now. scanFile was requested before
                            // this, and the broadcast below asks for another scan afterwards.
                            file.setLastModified(System.currentTimeMillis());

                            Uri uri = Uri.fromFile(file);
                            WLog.d(TAG, "update file " + file.getPath());
                            try {
                                //通知图库更新
                                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                sendBroadcast(scanFileIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error thrown during the copy shows a failure toast.
                        Toasty.error(SearchActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //--------------------------------------------文件详情---------------------------------------------
    private void showDetail() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is the file name. The message holds the size, formatted by Formatter into a
        // readable unit such as kB or MB, and the full path.
        File file = mChooseModel.getFile();
        builder.setTitle(file.getName());
        builder.setMessage(getString(R.string.path_size)
                + Formatter.formatFileSize(getApplicationContext(), file.length())
                + "\r\n" + getString(R.string.path) + file.getPath());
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

    //------------------------删除-----------------------
    public void delete(final List<String> paths) {
        // Both stop flags are reset first so that a stop from an earlier run does not end this
        // one.
        isStop = false;
        SDCardUtils.resetStopClean();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.cleaning));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is the number of paths, and each finished file adds one. Example: 4 paths
        // give a bar out of 4.
        progressDialog.setMax(paths.size());
        progressDialog.setCancelable(false);
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only raises the flag; the worker sees it after it finishes the file it is on.
                isStop = true;
            }
        });

        progressDialog.show();
        progressDialog.setProgress(0);

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {

                int num = 0;
                for (final String path : paths) {

                    // Runs on the pool thread, one path at a time. The result mode shows whether
                    // anything was removed.
                    final DeleteFolderUtils.DeleteResult result = DeleteFolderUtils.getInstance().deleteAndRemoveFile(path);

                    // The row of each path that is gone leaves the adapter's list on the main
                    // thread, which reads it, and the list view is told at once. A path kept in
                    // part, or kept by a stop, keeps its row.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.mode == DeleteFolderUtils.DeleteMode.DELETE_ANY) {
                                remove(path);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    //终止删除(取消，或在询问时选了停止)
                    if (isStop || SDCardUtils.isStopClean()) {
                        break;
                    }
                    // After onDestroy, nothing more is sent to the activity.
                    if (!hasDestroy) {
                        subscriber.onNext(++num);
                    }
                }
                // Completion is also sent after a stop, so the done dialog appears after a cancel
                // too.
                if (!hasDestroy) {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (progressDialog != null) {
                            progressDialog.setProgress(integer);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Closes the progress dialog, redraws the rows removed so far, then shows
                        // the done dialog.
                        progressDialog.dismiss();

                        adapter.notifyDataSetChanged();

                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                        builder.setTitle(R.string.tip);
                        builder.setMessage(R.string.delete_ok);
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
                });
    }

    /**
     * Removes the first row whose path equals the given one exactly. It must run on the main
     * thread, which delete ensures through runOnUiThread.
     */
    private void remove(String path) {
        for (int i = 0; i < adapter.getList().size(); i++) {
            if (path.equals(adapter.getList().get(i).getFile().getPath())) {
                adapter.getList().remove(i);
                break;
            }
        }
    }

}
