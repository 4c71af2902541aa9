/*
 * Shows how storage space is divided as a pie chart. onCreate shows the loading layout and asks
 * SDCardPresenter to compute the segments. The presenter calls onUpdateChart on the main thread
 * with a list of SpaceBean. That call builds the chart, fills it, places the legend, and then
 * swaps the loading layout for the chart. onResume and onPause pair page-timing calls to the
 * analytics agent.
 */
package com.talnovex.CleanSpirit.module.sdcardChart;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.sdcardChart.bean.SpaceBean;
import com.talnovex.CleanSpirit.module.sdcardChart.presenter.SDCardPresenter;

import java.util.ArrayList;

public class SDCardActivity extends AppCompatActivity implements OnChartValueSelectedListener, SDCardView {


    private PieChart mChart;

    /**
     * Visible until onUpdateChart hides it, so it covers the whole wait for the presenter's
     * background work.
     */
    private View mLoadingLayout;

    private SDCardPresenter mPresenter;
    private FrameLayout chartContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdcard_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mLoadingLayout = findViewById(R.id.loading_layout);
        // The presenter keeps this activity as its view and calls it back once its background
        // computation delivers the segment list.
        mPresenter = new SDCardPresenter(this);
        mPresenter.getSDCardRadio(getApplicationContext());
    }


    /**
     * Runs from onUpdateChart, not onCreate, so the chart only exists once data is ready. Each
     * call creates a new PieChart, appends it to chartContainer, and points mChart at it.
     */
    private void initUI() {
        chartContainer = findViewById(R.id.chartContainer);
        mChart = new PieChart(this);
        chartContainer.addView(mChart);

        // The presenter already supplies values on a 0 to 100 scale, so the chart must not convert
        // them again. PercentFormatter in addData only appends the percent sign, so 25.0 is shown
        // as a 25 percent label.
        mChart.setUsePercentValues(false);
        mChart.setDescription(getString(R.string.sd_cart));

        mChart.setDrawHoleEnabled(true);
        // Both radii are percentages of the pie radius, so the ring between 66 and 70 is drawn as
        // the translucent edge around the hole.
        mChart.setHoleRadius(66f);
        mChart.setTransparentCircleRadius(70f);
        mChart.setRotation(0f);
        mChart.setRotationEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause; both calls use the same page name so the analytics agent can match
        // start and end.
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onPageStart("SD卡图表"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("SD卡图表");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes the screen; the event is still
            // passed to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateChart(ArrayList<SpaceBean> datas) {
        // initUI must run before addData and before the legend lines, because those use mChart,
        // which initUI assigns.
        initUI();
        addData(datas);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        mLoadingLayout.setVisibility(View.GONE);
        mChart.setVisibility(View.VISIBLE);
    }

    /**
     * Builds parallel lists from the segments: entry i holds the percentage and x label i holds
     * the name, so slice i and its legend text stay paired by index. An empty list gives an empty
     * pie.
     */
    private void addData(ArrayList<SpaceBean> datas) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        ArrayList<Float> num = new ArrayList<>(7);
        ArrayList<String> content = new ArrayList<>(7);

        for (int i = 0; i < datas.size(); i++) {
            num.add(datas.get(i).getPercentage());
            content.add(datas.get(i).getName());
        }

        for (int i = 0; i < num.size(); i++) {
            yVals.add(new Entry(num.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < content.size(); i++)
            xVals.add(content.get(i));


        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // The template palettes are joined into one list, followed by holo blue. Slices take
        // colours by index, so neighbouring slices get different colours.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.GRAY);
        mChart.setData(data);
        // undo all highlights
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
