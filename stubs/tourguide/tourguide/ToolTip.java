// Stand-in for TourGuide's ToolTip (tourguide.tourguide), which the registry does not serve: the title,
// description and look of the box a TourGuide shows beside its target view.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;

public class ToolTip {
    public String mTitle;
    public String mDescription;
    public int mBackgroundColor = Color.parseColor("#3498db");
    public int mTextColor = Color.WHITE;
    public int mGravity = Gravity.CENTER;
    public boolean mShadow = true;
    public Animation mEnterAnimation;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setShadow(boolean shadow) {
        mShadow = shadow;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public ToolTip setEnterAnimation(Animation enterAnimation) {
        mEnterAnimation = enterAnimation;
        return this;
    }
}
