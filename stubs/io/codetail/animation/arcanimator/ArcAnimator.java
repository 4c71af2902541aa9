// Stand-in for ArcAnimator (io.codetail.animation.arcanimator), which material-sheet-fab uses to move the FAB: moves
// the view's centre along a circular arc of the given degrees to (endX, endY), with a nineoldandroids ValueAnimator.
package io.codetail.animation.arcanimator;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class ArcAnimator {
    private final View mView;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final float mEndX;
    private final float mEndY;
    private final float mDegree;
    private final Side mSide;
    private float mStartX;
    private float mStartY;

    private ArcAnimator(View view, float endX, float endY, float degree, Side side) {
        mView = view;
        mEndX = endX;
        mEndY = endY;
        mDegree = degree;
        mSide = side;
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * @param view   要移动的View
     * @param endX   终点(View中心)的x
     * @param endY   终点(View中心)的y
     * @param degree 圆弧的角度，0为直线
     * @param side   圆弧弯向哪一侧
     */
    public static ArcAnimator createArcAnimator(View view, float endX, float endY, float degree, Side side) {
        return new ArcAnimator(view, endX, endY, degree, side);
    }

    public ArcAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void addListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void start() {
        mStartX = mView.getX() + mView.getWidth() / 2f;
        mStartY = mView.getY() + mView.getHeight() / 2f;
        mAnimator.start();
    }

    private void moveTo(float fraction) {
        float x;
        float y;
        double half = Math.toRadians(Math.abs(mDegree)) / 2;
        double chord = Math.hypot(mEndX - mStartX, mEndY - mStartY);
        if (half < 1e-3 || chord < 1e-3) {
            x = mStartX + (mEndX - mStartX) * fraction;
            y = mStartY + (mEndY - mStartY) * fraction;
        } else {
            // 圆心在弦的垂直平分线上，到弦中点的距离为 r*cos(角度/2)
            double radius = chord / (2 * Math.sin(half));
            double dist = radius * Math.cos(half);
            double nx = -(mEndY - mStartY) / chord;
            double ny = (mEndX - mStartX) / chord;
            if (mSide == Side.RIGHT) {
                nx = -nx;
                ny = -ny;
            }
            double cx = (mStartX + mEndX) / 2.0 + nx * dist;
            double cy = (mStartY + mEndY) / 2.0 + ny * dist;
            double startAngle = Math.atan2(mStartY - cy, mStartX - cx);
            double sweep = Math.atan2(mEndY - cy, mEndX - cx) - startAngle;
            if (sweep > Math.PI) {
                sweep -= 2 * Math.PI;
            } else if (sweep < -Math.PI) {
                sweep += 2 * Math.PI;
            }
            double angle = startAngle + sweep * fraction;
            x = (float) (cx + radius * Math.cos(angle));
            y = (float) (cy + radius * Math.sin(angle));
        }
        mView.setX(x - mView.getWidth() / 2f);
        mView.setY(y - mView.getHeight() / 2f);
    }
}
