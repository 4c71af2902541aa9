/*
 * Drives BaseActivity's cleaning dialogs through one run. beginLoading shows a
 * CustomProgressDialog titled with the cleaning string, and loadingNum moves its
 * NumberProgressBar. loadingOver closes that dialog and shows a CustomDialog with the given
 * message and only a positive button. Clicking that button closes it and calls onCleanOverOk,
 * which CleanActivity records.
 */
package com.talnovex.CleanSpirit.widget.BaseFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;
import com.talnovex.CleanSpirit.widget.Dialog.CustomProgressDialog;
import com.talnovex.CleanSpirit.widget.NumberProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class CleanActivity extends BaseActivity {
        /**
         * Set by the onCleanOverOk override so the test can see that the callback ran.
         */
        boolean overOk;

        @Override
        public void onCleanOverOk() {
            overOk = true;
        }
    }

    @Test
    public void loadingShowsProgressThenTheDoneDialog() {
        CleanActivity activity = Robolectric.setupActivity(CleanActivity.class);

        // ShadowDialog.getLatestDialog returns the dialog this call showed.
        activity.beginLoading(4);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog);
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.cleaning),
                ((TextView) progress.findViewById(R.id.dialog_title)).getText().toString());

        // With 3 of 4 files done, the bar's progress is 3 and its text is 3 / 4 = 75%.
        activity.loadingNum("/sdcard/a", 3, 4);
        NumberProgressBar bar = progress.findViewById(R.id.dialog_progress);
        assertEquals(3, bar.getProgress());
        assertEquals("75%", bar.getProgressText());

        activity.loadingOver("清理完成,共清理4个文件");
        assertFalse(progress.isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof CustomDialog);
        assertTrue(done.isShowing());
        assertEquals("清理完成,共清理4个文件",
                ((TextView) done.findViewById(R.id.dialog_message)).getText().toString());
        // The done dialog offers no cancel choice: its negative button is hidden.
        assertEquals(View.GONE, done.findViewById(R.id.dialog_negative).getVisibility());

        done.findViewById(R.id.dialog_positive).performClick();
        assertFalse(done.isShowing());
        assertTrue(activity.overOk);
    }
}
