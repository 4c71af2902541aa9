package com.talnovex.CleanSpirit.module.memoryClean.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryCleanGuideActivityTest {

    @Test
    public void gotItEndsTheGuideForGood() {
        MemoryCleanGuideActivity activity = Robolectric.setupActivity(MemoryCleanGuideActivity.class);
        activity.findViewById(R.id.guide_ok_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(true, SPUtils.get(activity, "guide_ok", false));
    }
}
