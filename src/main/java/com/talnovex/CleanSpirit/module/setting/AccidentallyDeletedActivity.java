/*
 * Shows a static help page from a layout, with a toolbar whose up arrow closes it and analytics
 * calls tied to resume and pause.
 */
package com.talnovex.CleanSpirit.module.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talnovex.CleanSpirit.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能:误删文件怎么办(从空回收站的提示进入)
 */
public class AccidentallyDeletedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accidentally_deleted_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.accidentally_deleted_title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng's MobclickAgent expects onResume and onPause to be paired for each activity so it
        // can measure time spent on this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the screen
        // that opened this page, and returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
