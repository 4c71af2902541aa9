// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.PieDataSet): the slices' values,
// colours, the gap between slices and how far a highlighted slice moves out.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private List<Entry> mYVals;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private float mSliceSpace = 0f;
    private float mShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
        mColors.add(0xFF8CEAFF);
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * 功能:设置扇区颜色，扇区多于颜色时循环使用
     */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    /**
     * 功能:扇区间距(度)，最大20
     */
    public void setSliceSpace(float degrees) {
        mSliceSpace = Math.max(0f, Math.min(degrees, 20f));
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /**
     * 功能:选中扇区外移的距离(dp)
     */
    public void setSelectionShift(float shift) {
        // The shift stays in dp as given, whereas MPAndroidChart turns it into pixels when it is
        // set.
        mShift = shift;
    }

    public float getSelectionShift() {
        return mShift;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : mYVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }
}
