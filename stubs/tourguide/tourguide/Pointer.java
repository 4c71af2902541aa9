// Stand-in for TourGuide's Pointer (tourguide.tourguide), which the registry does not serve: the dot a
// TourGuide draws on the centre of its target view.
package tourguide.tourguide;

import android.graphics.Color;

public class Pointer {
    public int mColor = Color.WHITE;
}
