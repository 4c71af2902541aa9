/*
 * Launches the main screen under Robolectric and checks that its list has rows and that the first
 * row's text is the main_sdcard string.
 */
package com.talnovex.CleanSpirit.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsItsRows() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView listView = activity.findViewById(R.id.listView);
        assertTrue(listView.getCount() > 0);
        // getView gets no convertView, so the adapter builds a fresh row; the cast needs each row
        // to be a TextView.
        TextView first = (TextView) listView.getAdapter().getView(0, null, listView);
        assertEquals(activity.getString(R.string.main_sdcard), first.getText().toString());
    }
}
