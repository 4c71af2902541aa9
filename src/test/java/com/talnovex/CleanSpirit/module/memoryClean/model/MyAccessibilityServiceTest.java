/*
 * Tests the accessibility service that presses the force-stop flow on the system Settings screen.
 * screen() builds a fake window of enabled buttons, each of which records its text when clicked.
 * It then sends a window-state change from the Settings package and returns the clicks and global
 * actions so far. A shadow node supplies the search by text that Robolectric lacks. The service's
 * armed state is static, so each test sets it before sending screens.
 */
package com.talnovex.CleanSpirit.module.memoryClean.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyAccessibilityServiceTest.ShadowFindByText.class)
public class MyAccessibilityServiceTest {
    /**
     * A new service for each test instance, so global actions do not carry over; the static state
     * is set in every test.
     */
    private final MyAccessibilityService mService = Robolectric.setupService(MyAccessibilityService.class);
    private final List<String> mClicked = new ArrayList<>();

    /** Robolectric's nodes cannot search a window by text: this one searches the node's children. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowFindByText extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo mReal;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            // Looks only at direct children and matches by substring, so a longer label holding
            // the text also matches; every child must have text set.
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < mReal.getChildCount(); i++) {
                if (mReal.getChild(i).getText().toString().contains(text)) {
                    found.add(mReal.getChild(i));
                }
            }
            return found;
        }
    }

    /** The Settings screen shows these buttons; returns the clicks and global actions so far. */
    private String screen(String... buttons) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (String text : buttons) {
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.setText(text);
            node.setClassName("android.widget.Button");
            node.setEnabled(true);
            // A click records the button's text in mClicked.
            shadowOf(node).setOnPerformActionListener((action, arguments) -> mClicked.add(text));
            shadowOf(root).addChild(node);
        }
        // A window-state change from the Settings package is what the service acts on.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        shadowOf(event).setSourceNode(root);
        mService.onAccessibilityEvent(event);
        // mClicked grows across calls within a test, so results accumulate, as in [强行停止, 确定] after
        // two screens.
        return mClicked + " " + shadowOf(mService).getGlobalActionsPerformed();
    }

    @Test
    public void forceStopThenConfirmThenBack() {
        MyAccessibilityService.setAction(MyAccessibilityService.State.NONE);
        assertEquals("[] []", screen("强行停止")); // not armed
        MyAccessibilityService.setAction(MyAccessibilityService.State.STOP_APP);
        assertEquals("[强行停止] []", screen("强行停止"));
        assertEquals("[强行停止, 确定] [1]", screen("确定")); // 1: GLOBAL_ACTION_BACK
    }

    @Test
    public void withoutAForceStopButtonItGoesStraightBack() {
        MyAccessibilityService.setAction(MyAccessibilityService.State.STOP_APP);
        // STOP_APP is armed but there is only an uninstall button, so nothing is clicked and the
        // service goes straight back.
        assertEquals("[] [1]", screen("卸载"));
    }
}
