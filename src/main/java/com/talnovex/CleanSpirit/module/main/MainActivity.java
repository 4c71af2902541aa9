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
import com.talnovex.CleanSpirit.module.PayReward.PayRewardActivity;
import com.talnovex.CleanSpirit.module.cloud.CloudActivity;
import com.talnovex.CleanSpirit.module.RecycleBin.RecycleActivity;
import com.talnovex.CleanSpirit.module.memoryClean.BackApp7Activity;
import com.talnovex.CleanSpirit.module.memoryClean.BackAppActivity;
import com.talnovex.CleanSpirit.module.sdcardChart.SDCardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:启动页，列出各个功能页面
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private final List<Integer> mLabels = new ArrayList<>();
    private final List<Class<?>> mScreens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 后台扫描SD卡，各个页面读扫描结果
        ScanSD.getInstance().startScan();

        // 功能入口，每行一个页面
        addScreens();
        List<String> names = new ArrayList<>();
        for (int label : mLabels) {
            names.add(getString(label));
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    private void addScreens() {
        addScreen(R.string.main_sdcard, SDCardActivity.class);
        addScreen(R.string.main_recycle, RecycleActivity.class);
        // Android 7起无法读取其他应用的进程，改为列出用户应用
        addScreen(R.string.main_memory, Build.VERSION.SDK_INT >= 24 ? BackApp7Activity.class : BackAppActivity.class);
        addScreen(R.string.main_cloud, CloudActivity.class);
        addScreen(R.string.main_pay, PayRewardActivity.class);
    }

    private void addScreen(int label, Class<?> screen) {
        mLabels.add(label);
        mScreens.add(screen);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, mScreens.get(position)));
    }
}
