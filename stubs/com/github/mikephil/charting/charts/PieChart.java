// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.PieChart): a view that draws the
// slices of a PieData in their colours with their labels and values, the hole with its translucent
// ring, the description and the legend; a tap highlights a slice, a drag turns the pie.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {

    private PieData mData;
    private Legend mLegend = new Legend();
    private String mDescription = "Description";
    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mRotateEnabled = true;
    private float mRotationAngle = 270f;
    private Highlight[] mIndicesToHighlight;

    private float mCenterX;
    private float mCenterY;
    private float mTouchStartAngle;
    private boolean mMoved;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBox = new RectF();
    private final float mDensity;

    /**
     * Only the Context constructor exists here. The library's PieChart also has the AttributeSet
     * constructors, so unlike it, this stub cannot be inflated from a layout XML file.
     */
    public PieChart(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 功能:true时扇区显示占总和的百分比，false时显示原值
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDescription(String desc) {
        mDescription = desc == null ? "" : desc;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /**
     * 功能:中心孔半径，占饼图半径的百分比
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(PieData data) {
        mData = data;
        mIndicesToHighlight = null;
    }

    public PieData getData() {
        return mData;
    }

    /**
     * 功能:高亮给定扇区，null取消所有高亮
     */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    /**
     * 功能:扇区上显示的文字，按是否使用百分比换算后交给格式化器
     */
    public String getFormattedValue(int index) {
        Entry e = mData.getDataSet().getYVals().get(index);
        float value = e.getVal();
        float sum = mData.getDataSet().getYValueSum();
        if (mUsePercentValues && sum > 0) {
            value = value / sum * 100f;
        }
        return mData.getValueFormatter().getFormattedValue(value, e, 0);
    }

    private float dp(float v) {
        return v * mDensity;
    }

    private boolean isHighlighted(int xIndex) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    private String getXLabel(int xIndex) {
        List<String> xVals = mData.getXVals();
        return xIndex >= 0 && xIndex < xVals.size() ? xVals.get(xIndex) : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, this stub draws nothing, while the library's chart draws its no-data
        // text instead.
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float legendWidth = drawLegend(canvas, set, entries);
        float descHeight = drawDescription(canvas);

        float offset = dp(set.getSelectionShift()) + dp(8);
        float width = getWidth() - legendWidth;
        float height = getHeight() - descHeight;
        float radius = Math.min(width, height) / 2f - offset;
        if (radius <= 0) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        mCenterX = cx;
        mCenterY = cy;
        float sum = set.getYValueSum();

        // 扇区
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum > 0 ? Math.abs(entries.get(i).getVal()) / sum * 360f : 0f;
            float shift = isHighlighted(entries.get(i).getXIndex()) ? dp(set.getSelectionShift()) : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float sx = (float) (Math.cos(mid) * shift);
            float sy = (float) (Math.sin(mid) * shift);
            mCircleBox.set(cx - radius + sx, cy - radius + sy, cx + radius + sx, cy + radius + sy);
            mPaint.setColor(set.getColor(i));
            float gap = Math.min(set.getSliceSpace() / 2f, sweep / 2f);
            canvas.drawArc(mCircleBox, angle + gap, sweep - gap * 2f, true, mPaint);
            angle += sweep;
        }

        // 中心孔与其外的半透明圆环
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(105);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mPaint);
            mPaint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mPaint);
        }

        // 名称与数值写在扇区中部
        float inner = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;
        float textRadius = inner + (radius - inner) / 2f;
        mTextPaint.setTextSize(dp(mData.getValueTextSize()));
        mTextPaint.setColor(mData.getValueTextColor());
        float lineHeight = mTextPaint.getFontSpacing();
        angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = sum > 0 ? Math.abs(entries.get(i).getVal()) / sum * 360f : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius;
            float y = cy + (float) Math.sin(mid) * textRadius;
            canvas.drawText(getFormattedValue(i), x, y, mTextPaint);
            canvas.drawText(getXLabel(entries.get(i).getXIndex()), x, y + lineHeight, mTextPaint);
            angle += sweep;
        }
    }

    /**
     * 功能:在图右侧竖排画图例(色块+名称)，返回所占宽度
     */
    private float drawLegend(Canvas canvas, PieDataSet set, List<Entry> entries) {
        if (entries.isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(9));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(8);
        float xSpace = dp(mLegend.getXEntrySpace());
        float ySpace = dp(mLegend.getYEntrySpace());
        float lineHeight = Math.max(formSize, mTextPaint.getFontSpacing());
        float maxLabel = 0f;
        for (Entry e : entries) {
            maxLabel = Math.max(maxLabel, mTextPaint.measureText(getXLabel(e.getXIndex())));
        }
        float width = formSize + xSpace + maxLabel + dp(10);
        float total = entries.size() * lineHeight + (entries.size() - 1) * ySpace;
        float left = getWidth() - width;
        float top = (getHeight() - total) / 2f;
        for (int i = 0; i < entries.size(); i++) {
            float y = top + i * (lineHeight + ySpace);
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(left, y + (lineHeight - formSize) / 2f, left + formSize,
                    y + (lineHeight + formSize) / 2f, mPaint);
            mTextPaint.setColor(Color.BLACK);
            canvas.drawText(getXLabel(entries.get(i).getXIndex()), left + formSize + xSpace,
                    y + lineHeight - mTextPaint.descent(), mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        return width;
    }

    /**
     * 功能:在右下角画描述，返回所占高度
     */
    private float drawDescription(Canvas canvas) {
        if (mDescription.isEmpty()) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(8));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setColor(Color.BLACK);
        canvas.drawText(mDescription, getWidth() - dp(10), getHeight() - dp(10), mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        return mTextPaint.getFontSpacing() + dp(10);
    }

    private float angleOf(float x, float y) {
        double a = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
        return (float) (a < 0 ? a + 360 : a);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return false;
        }
        float a = angleOf(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartAngle = a;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // 拖动时转动饼图
                if (mRotateEnabled && Math.abs(a - mTouchStartAngle) > 1f) {
                    mRotationAngle = (mRotationAngle + a - mTouchStartAngle + 360f) % 360f;
                    mTouchStartAngle = a;
                    mMoved = true;
                    invalidate();
                }
                return true;
            // A tap here only changes the highlight. This stub has no
            // setOnChartValueSelectedListener, which the library's chart offers and notifies when
            // a slice is selected.
            case MotionEvent.ACTION_UP:
                // 点击扇区时高亮它，再点一次取消
                if (!mMoved) {
                    int index = indexForAngle(a);
                    if (index < 0 || isHighlighted(index)) {
                        highlightValues(null);
                    } else {
                        highlightValues(new Highlight[]{new Highlight(index)});
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int indexForAngle(float touchAngle) {
        List<Entry> entries = mData.getDataSet().getYVals();
        float sum = mData.getDataSet().getYValueSum();
        float a = (touchAngle - mRotationAngle + 720f) % 360f;
        float start = 0f;
        for (Entry e : entries) {
            float sweep = sum > 0 ? Math.abs(e.getVal()) / sum * 360f : 0f;
            if (a >= start && a < start + sweep) {
                return e.getXIndex();
            }
            start += sweep;
        }
        return -1;
    }
}
