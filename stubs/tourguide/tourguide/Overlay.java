// Stand-in for TourGuide's Overlay (tourguide.tourguide), which the registry does not serve: the dim
// layer a TourGuide lays over the screen. Touches pass through it to the views below.
package tourguide.tourguide;

import android.graphics.Color;

public class Overlay {
    public int mBackgroundColor = Color.parseColor("#55000000");
}
