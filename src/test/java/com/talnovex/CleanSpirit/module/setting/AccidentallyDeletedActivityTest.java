/*
 * Robolectric test checking that the deleted-files help screen has the right title and that its
 * text mentions the recycle bin and recovery.
 */
package com.talnovex.CleanSpirit.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccidentallyDeletedActivityTest {

    /**
     * Depth-first, in child order, it joins the text of every TextView under the view, each
     * followed by a newline; other views add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void tellsWhatToDoAboutDeletedFiles() {
        AccidentallyDeletedActivity activity = Robolectric.setupActivity(AccidentallyDeletedActivity.class);
        assertEquals("误删文件怎么办", activity.getSupportActionBar().getTitle().toString());
        String shown = text(activity.findViewById(android.R.id.content));
        // The shown text is the failure message, so a failing test prints what the screen said.
        assertTrue(shown, shown.contains("回收站") && shown.contains("恢复"));
    }
}
