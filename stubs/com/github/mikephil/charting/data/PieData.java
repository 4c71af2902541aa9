// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.PieData): the x labels with the
// one PieDataSet, and how the values are written on the slices.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PieData {

    private List<String> mXVals;
    private PieDataSet mDataSet;
    private ValueFormatter mValueFormatter;
    private float mValueTextSize = 13f;
    private int mValueTextColor = Color.BLACK;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public PieDataSet getDataSet() {
        return mDataSet;
    }

    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    /**
     * 功能:未设置格式时按一位小数显示
     */
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter() {
                private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
                    return mFormat.format(value);
                }
            };
        }
        return mValueFormatter;
    }

    /**
     * 功能:数值文字大小(dp)，限制在6到24之间
     */
    public void setValueTextSize(float size) {
        // The size stays in dp here, whereas MPAndroidChart's data sets turn the value text size
        // into pixels when it is set.
        mValueTextSize = Math.max(6f, Math.min(size, 24f));
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
