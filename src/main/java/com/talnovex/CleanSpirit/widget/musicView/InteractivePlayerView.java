/*
 * Draws a round cover image inside a ring that shows playback progress, using ProgressBar only for
 * its progress and max values. setCoverURL loads the image through a held target, which stores the
 * bitmap and invalidates. onDraw paints the cover clipped to a circle, then the track, then a
 * clockwise arc starting at twelve o'clock. It does not call super, so ProgressBar's own drawable
 * is not shown.
 */
package com.talnovex.CleanSpirit.widget.musicView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * 功能:播放页中间的圆形封面，外圈是播放进度环(进度/最大值 对应 0~360 度)
 */
public class InteractivePlayerView extends ProgressBar {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();
    private final float mRingWidth;
    private Bitmap mCover;
    // Picasso 只弱引用 Target，这里持有它
    private final Target mCoverTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mCover = bitmap;
            invalidate();
        }

        // A failed load keeps whatever cover was shown before.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public InteractivePlayerView(Context context, AttributeSet attrs) {
        // 水平进度条的样式才能设进度(默认样式只有不确定进度)，外观由 onDraw 自己画
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mRingWidth);
        mTrackPaint.setColor(Color.argb(80, 255, 255, 255));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mRingWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#FF4081"));
    }

    /**
     * 功能:加载封面图(如 "file:///sdcard/a.jpg")，加载完后重画
     */
    public void setCoverURL(String url) {
        Picasso.with(getContext()).load(url).into(mCoverTarget);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The override redraws after every change so the ring follows progress.
        super.setProgress(progress);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on its path, so half the ring width comes off the radius to keep
        // it inside the view. For example, content 200 by 240 with a ring width of 8 px gives size
        // 200 and radius 96, so the stroke spans 92 to 100 from the centre.
        float ringRadius = (size - mRingWidth) / 2f;
        mRingRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);

        if (mCover != null) {
            // 封面按短边缩放居中，裁成圆形
            float coverRadius = ringRadius - mRingWidth;
            // A 400 by 300 image scales by 176 / 300, so its short side fills the 176 px circle;
            // the translate then centres the scaled image on cx, cy.
            float scale = 2 * coverRadius / Math.min(mCover.getWidth(), mCover.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - mCover.getWidth() * scale / 2f, cy - mCover.getHeight() * scale / 2f);
            BitmapShader shader = new BitmapShader(mCover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            mCoverPaint.setShader(shader);
            // Drawing a circle with the shader paint shows only the part of the image inside that
            // circle.
            canvas.drawCircle(cx, cy, coverRadius, mCoverPaint);
        }

        canvas.drawOval(mRingRect, mTrackPaint);
        // The guard avoids dividing by zero. Capping progress at max keeps the arc within one
        // turn; for example, 30 of 120 sweeps 90 degrees.
        if (getMax() > 0) {
            canvas.drawArc(mRingRect, -90, 360f * Math.min(getProgress(), getMax()) / getMax(), false, mProgressPaint);
        }
    }
}
