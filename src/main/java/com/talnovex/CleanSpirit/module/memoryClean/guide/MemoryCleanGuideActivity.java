/*
 * Shows the memory-clean guide layout. Tapping its OK button stores guide_ok as true through
 * SPUtils and then finishes; that preference write is the only state this activity keeps.
 */
package com.talnovex.CleanSpirit.module.memoryClean.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.utils.SPUtils;

/**
 * 功能:浮在应用详情页上的引导：点“强行停止”再点“确定”。点“知道了”后不再显示
 */
public class MemoryCleanGuideActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_clean_guide_activity);
        findViewById(R.id.guide_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SPUtils.put(getApplicationContext(), "guide_ok", true);
        finish();
    }
}
