/*
 * Shows the accessibility guide layout and closes when its OK button is tapped. Unlike the
 * memory-clean guide it writes no preference, so nothing records that the guide was seen.
 */
package com.talnovex.CleanSpirit.module.memoryClean.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talnovex.CleanSpirit.R;

/**
 * 功能:浮在辅助功能设置页上的引导：找到本应用并打开开关
 */
public class OpenAccessibilityGuideActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_accessibility_guide_activity);
        findViewById(R.id.guide_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
