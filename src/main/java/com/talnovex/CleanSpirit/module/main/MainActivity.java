/*
 * Launcher screen that starts the SD card scan and lists feature screens by label, opening the
 * matching activity on tap. addScreen fills mLabels and mScreens in step, so one list position
 * indexes both. While the activity is alive, it collects videos the scan reports over EventBus and
 * hands the ones still on disk to the video screen before opening it.
 */
package com.talnovex.CleanSpirit.module.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.model.event.ScanOneVideoEvent;
import com.talnovex.CleanSpirit.module.PayReward.PayRewardActivity;
import com.talnovex.CleanSpirit.module.RecycleBin.RecycleActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.FileBrowseActivity;
import com.talnovex.CleanSpirit.module.memoryClean.BackApp7Activity;
import com.talnovex.CleanSpirit.module.memoryClean.BackAppActivity;
import com.talnovex.CleanSpirit.module.music.MusicActivity;
import com.talnovex.CleanSpirit.module.other.OtherActivity;
import com.talnovex.CleanSpirit.module.sdcardChart.SDCardActivity;
import com.talnovex.CleanSpirit.module.search.SearchActivity;
import com.talnovex.CleanSpirit.module.setting.accWhitelist.AccWhiteListActivity;
import com.talnovex.CleanSpirit.module.setting.cleanWhiteList.CleanWitheListActivity;
import com.talnovex.CleanSpirit.module.video.VideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能:启动页，列出各个功能页面
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to mScreens: position i of the list view maps to both lists at index i, so add
     * entries only through addScreen.
     */
    private final List<Integer> mLabels = new ArrayList<>();
    private final List<Class<?>> mScreens = new ArrayList<>();
    // 扫描时发来的视频，打开视频页时交给它
    private final List<VideoData> mVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 先登记，扫描发来的视频一个也不漏
        EventBus.getDefault().register(this);
        // 后台扫描SD卡，各个页面读扫描结果
        ScanSD.getInstance().startScan();

        // 功能入口，每行一个页面
        addScreens();
        List<String> names = new ArrayList<>();
        for (int label : mLabels) {
            names.add(getString(label));
        }
        ListView listView = findViewById(R.id.listView);
        // Labels are resolved to strings once, and rows appear in addScreens order.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    private void addScreens() {
        // Call order here decides row order in the list.
        addScreen(R.string.main_sdcard, SDCardActivity.class);
        addScreen(R.string.main_file_browse, FileBrowseActivity.class);
        addScreen(R.string.main_search, SearchActivity.class);
        addScreen(R.string.main_recycle, RecycleActivity.class);
        addScreen(R.string.main_clean_white, CleanWitheListActivity.class);
        addScreen(R.string.main_acc_white, AccWhiteListActivity.class);
        // Android 7.0 and newer open a different memory-clean screen.
        addScreen(R.string.main_memory, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? BackApp7Activity.class : BackAppActivity.class);
        addScreen(R.string.main_video, VideoActivity.class);
        addScreen(R.string.main_music, MusicActivity.class);
        addScreen(R.string.main_other, OtherActivity.class);
        addScreen(R.string.main_cloud, CloudActivity.class);
        addScreen(R.string.main_pay, PayRewardActivity.class);
    }

    private void addScreen(int label, Class<?> screen) {
        mLabels.add(label);
        mScreens.add(screen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends video collection; the scan itself is not stopped here.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanOneVideoEvent(ScanOneVideoEvent event) {
        // Runs on the main thread, so mVideos is only touched there, together with onItemClick.
        mVideos.add(event.getVideoData());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, mScreens.get(position));
        if (mScreens.get(position) == VideoActivity.class) {
            // 视频页改动交给它的列表，所以给一份还在磁盘上的视频的拷贝
            ArrayList<VideoData> videos = new ArrayList<>();
            for (VideoData data : mVideos) {
                // Files removed since the scan are skipped, e.g. of 5 reported videos with 1
                // deleted, 4 are handed over.
                if (new File(data.getPath()).exists()) {
                    videos.add(data);
                }
            }
            // The videos go through a static setter; the intent carries only the title string.
            VideoActivity.setVideoData(videos);
            intent.putExtra(VideoActivity.EXTRA_VIDEO, getString(R.string.main_video));
        }
        startActivity(intent);
    }
}
