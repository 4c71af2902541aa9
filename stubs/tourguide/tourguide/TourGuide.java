// Stand-in for TourGuide (tourguide.tourguide), which the registry does not serve: playOn(view) lays a
// layer over the activity's window holding the overlay, a pointer dot on the target and a tooltip
// (title and description) placed beside the target as the ToolTip's gravity says; cleanUp() removes it.
// Touches pass through the layer, so the target stays clickable.
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builder calls only store the chosen pieces; playOn adds a full-window layer to the decor view
 * holding the pointer dot and tooltip, places them beside the target on the first global layout
 * where the target is not zero by zero, and cleanUp detaches that layer.
 */
public class TourGuide {
    public enum Technique {
        Click, HorizontalLeft, HorizontalRight, VerticalUpward, VerticalDownward
    }

    public enum MotionType {
        AllowAll, ClickOnly, SwipeOnly
    }

    private final Activity mActivity;
    private Technique mTechnique;
    private MotionType mMotionType = MotionType.AllowAll;
    private Pointer mPointer;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private FrameLayout mLayer;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * The technique, like the motion type set below, is only stored and never read here, so the
     * pointer stays a still dot, whereas the library animates the pointer according to the
     * technique.
     */
    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide motionType(MotionType motionType) {
        mMotionType = motionType;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    /**
     * Shows the guide over the target; the pieces are placed once the target has been laid out.
     */
    public TourGuide playOn(final View target) {
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mLayer = new FrameLayout(mActivity);
        // The overlay is one flat colour over the whole layer with no cut-out at the target,
        // unlike the library, which leaves a hole around it.
        if (mOverlay != null) {
            mLayer.setBackgroundColor(mOverlay.mBackgroundColor);
        }

        final View pointer;
        if (mPointer != null) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(mPointer.mColor);
            pointer = new View(mActivity);
            pointer.setBackground(dot);
            mLayer.addView(pointer, new FrameLayout.LayoutParams(dp(20), dp(20)));
        } else {
            pointer = null;
        }

        final LinearLayout tip;
        if (mToolTip != null) {
            tip = new LinearLayout(mActivity);
            tip.setOrientation(LinearLayout.VERTICAL);
            tip.setPadding(dp(12), dp(8), dp(12), dp(8));
            tip.setBackgroundColor(mToolTip.mBackgroundColor);
            if (mToolTip.mShadow) {
                tip.setElevation(dp(4));
            }
            TextView title = new TextView(mActivity);
            title.setText(mToolTip.mTitle);
            title.setTextColor(mToolTip.mTextColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.getPaint().setFakeBoldText(true);
            tip.addView(title);
            TextView description = new TextView(mActivity);
            description.setText(mToolTip.mDescription);
            description.setTextColor(mToolTip.mTextColor);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tip.addView(description);
            mLayer.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            tip = null;
        }

        decor.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (target.getWidth() == 0 && target.getHeight() == 0) return;
                mLayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                place(target, pointer, tip);
            }
        });
        if (tip != null && mToolTip.mEnterAnimation != null) {
            tip.startAnimation(mToolTip.mEnterAnimation);
        }
        return this;
    }

    private void place(View target, View pointer, View tip) {
        int[] layerPos = new int[2];
        int[] targetPos = new int[2];
        mLayer.getLocationInWindow(layerPos);
        target.getLocationInWindow(targetPos);
        int left = targetPos[0] - layerPos[0];
        int top = targetPos[1] - layerPos[1];
        int centerX = left + target.getWidth() / 2;
        int centerY = top + target.getHeight() / 2;
        if (pointer != null) {
            pointer.setX(centerX - pointer.getWidth() / 2f);
            pointer.setY(centerY - pointer.getHeight() / 2f);
        }
        if (tip != null) {
            int gravity = mToolTip.mGravity;
            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = centerX - tip.getWidth();
            } else if (horizontal == Gravity.RIGHT) {
                x = centerX;
            } else {
                x = centerX - tip.getWidth() / 2f;
            }
            float y;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.TOP) {
                y = top - tip.getHeight();
            } else if (vertical == Gravity.BOTTOM) {
                y = top + target.getHeight();
            } else {
                y = centerY - tip.getHeight() / 2f;
            }
            tip.setX(Math.max(0, Math.min(x, mLayer.getWidth() - tip.getWidth())));
            tip.setY(Math.max(0, Math.min(y, mLayer.getHeight() - tip.getHeight())));
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                mActivity.getResources().getDisplayMetrics());
    }

    /**
     * Removes the guide from the screen.
     */
    public void cleanUp() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
    }
}
