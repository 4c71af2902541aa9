package com.talnovex.CleanSpirit.module.memoryClean.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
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
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyAccessibilityServiceTest.ShadowFindByText.class)
public class MyAccessibilityServiceTest {
    private MyAccessibilityService mService;
    private final List<String> mClicked = new ArrayList<>();

    /** Robolectric's nodes cannot search a window by text: this one searches the node's children. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowFindByText extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo mReal;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < mReal.getChildCount(); i++) {
                AccessibilityNodeInfo child = mReal.getChild(i);
                if (child.getText() != null && child.getText().toString().toLowerCase().contains(text.toLowerCase())) {
                    found.add(child);
                }
            }
            return found;
        }
    }

    @Before
    public void setUp() {
        mService = Robolectric.setupService(MyAccessibilityService.class);
    }

    private AccessibilityNodeInfo button(final String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClassName("android.widget.Button");
        node.setEnabled(true);
        shadowOf(node).setOnPerformActionListener((action, arguments) -> {
            mClicked.add(text);
            return action == AccessibilityNodeInfo.ACTION_CLICK;
        });
        return node;
    }

    /** A Settings screen event whose window holds the given buttons. */
    private AccessibilityEvent settingsScreen(AccessibilityNodeInfo... buttons) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo b : buttons) {
            shadowOf(root).addChild(b);
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        shadowOf(event).setSourceNode(root);
        return event;
    }

    @Test
    public void forceStopThenConfirmThenBack() {
        MyAccessibilityService.setAction(MyAccessibilityService.State.STOP_APP);
        mService.onAccessibilityEvent(settingsScreen(button("强行停止")));
        assertEquals("[强行停止]", mClicked.toString());
        assertTrue(shadowOf(mService).getGlobalActionsPerformed().isEmpty());

        // the confirm dialog comes next
        mService.onAccessibilityEvent(settingsScreen(button("确定")));
        assertEquals("[强行停止, 确定]", mClicked.toString());
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(mService).getGlobalActionsPerformed());
    }

    @Test
    public void withoutAForceStopButtonItGoesStraightBack() {
        MyAccessibilityService.setAction(MyAccessibilityService.State.STOP_APP);
        mService.onAccessibilityEvent(settingsScreen(button("卸载")));
        assertTrue(mClicked.isEmpty());
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(mService).getGlobalActionsPerformed());
    }

    @Test
    public void doesNothingUntilArmed() {
        MyAccessibilityService.setAction(MyAccessibilityService.State.NONE);
        mService.onAccessibilityEvent(settingsScreen(button("强行停止")));
        assertTrue(mClicked.isEmpty());
    }
}
