/*
 * Drives the system Settings app through a fixed sequence: click a force-stop button, click its
 * confirmation button, then press the global Back action. The static mStatus, set from outside
 * through setAction, picks which step handles each Settings accessibility event. Each step moves
 * mStatus forward itself, so one call to setAction can carry the sequence across several events.
 * Events from other packages, or events without a source node, are ignored.
 */
package com.talnovex.CleanSpirit.module.memoryClean.model;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.talnovex.CleanSpirit.utils.WLog;

import java.util.List;

public class MyAccessibilityService extends AccessibilityService {

    private static String TAG = "WClean - CheckBackAppService";

    /**
     * NONE has no case in the event switch, so while it is set every Settings event is ignored.
     */
    public enum State {
        NONE,
        STOP_APP,
        SURE,
        BACK,
    };

    private static String SYS_SETTING_PACKAGE_NAME = "com.android.settings";

    /**
     * Button labels tried in array order, and the first one whose click succeeds wins; isStopOk
     * accepts only these exact strings.
     */
    private static String[] STOP_APP_STRINGS = new String[]{"强行停止", "结束运行", "FORCE STOP"};

    //确定
    private static String[] CONFIRM = new String[]{"确定", "ok"};

    /**
     * Static so that setAction can change the step without an instance reference; it is shared by
     * every instance of the service.
     */
    private static State mStatus = State.NONE;

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Resets the step on connect so that a sequence left over from an earlier connection does
        // not resume.
        mStatus = State.NONE;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // A null source leaves no node tree to search, so nothing is clicked.
        if(event.getSource() == null) {
            WLog.d(TAG, "Source = null");
        } else if (event.getPackageName() != null &&
                event.getPackageName().equals(SYS_SETTING_PACKAGE_NAME)) {
            switch (mStatus) {
                case STOP_APP:
                    stopApp(event);
                    break;
                case SURE:
                    confirm(event);
                    break;
                case BACK:
                    back(event);
                    break;
            }
        }
    }

    /**
     * Entry point for outside code: setting STOP_APP makes the next Settings event try the
     * force-stop button.
     */
    public static void setAction(State status) {
        mStatus = status;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private String checkToClick(AccessibilityEvent event, String checkToClick, String classtype) {
        String ret = "";
        if (event != null && event.getSource() != null && checkToClick != null) {
            try {
                List<AccessibilityNodeInfo> arrNodeInfo = event.getSource().findAccessibilityNodeInfosByText(checkToClick);
                if (arrNodeInfo != null) {
                    int count = arrNodeInfo.size();
                    for (int i = 0; i < count; i++) {
                        AccessibilityNodeInfo nodeInfo = arrNodeInfo.get(i);
                        if (classtype.equals(nodeInfo.getClassName()) && nodeInfo.isEnabled()) {
                            if (nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                ret = checkToClick;
                            }
                            // Stops after the first enabled node of the right class even if its
                            // click failed, so later matches are never tried.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns the first label whose click succeeded, or "" if all of them failed.
     */
    private String checkStopAppToClick(AccessibilityEvent event) {
        String ret = "";
        for (int i = 0; i < STOP_APP_STRINGS.length; i++) {
            ret = checkToClick(event, STOP_APP_STRINGS[i], "android.widget.Button");
            if (!ret.isEmpty())
                break;
        }
        return ret;
    }

    private String checkConfirmToClick(AccessibilityEvent event) {
        String ret = "";
        for (int i = 0; i < CONFIRM.length; i++) {
            ret = checkToClick(event, CONFIRM[i], "android.widget.Button");
            if (!ret.isEmpty())
                break;
        }
        return ret;
    }

    /**
     * Makes two attempts at the stop button on the same event. On success it moves to SURE and
     * tries confirm at once; if that dialog is not found yet, the state stays SURE for the next
     * event. If both attempts fail, for example because the button is disabled, it skips to BACK.
     */
    private void stopApp(AccessibilityEvent event) {
        String ret = checkStopAppToClick(event);

        WLog.d(TAG, "checkToClick stopApp " + ret);

        if (isStopOk(ret)) {
            mStatus = State.SURE;
            confirm(event);
        } else {
            ret = checkStopAppToClick(event);   // try again
            if (isStopOk(ret)) {
                mStatus = State.SURE;
                confirm(event);
            } else {
                mStatus = State.BACK;
                back(event);

                WLog.d(TAG, "stopApp  no running ----------> back ");
            }
        }
    }

    /**
     * Empty or unrecognised results give false; the comparison is exact and case-sensitive.
     */
    private boolean isStopOk(String retString) {
        boolean ret = false;
        for (int i = 0; i < STOP_APP_STRINGS.length; i++) {
            if (STOP_APP_STRINGS[i].equals(retString)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * If no confirm button is clicked, mStatus stays SURE, so the next Settings event retries the
     * confirmation.
     */
    private void confirm(AccessibilityEvent event) {
        String ret = checkConfirmToClick(event);

        WLog.d(TAG, "checkToClick confirm " + ret);

        if (isConfirmOk(ret)) {
            mStatus = State.BACK;
            back(event);
        }
    }

    private boolean isConfirmOk(String retString) {
        boolean ret = false;
        for (int i = 0; i < CONFIRM.length; i++) {
            if (CONFIRM[i].equals(retString)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * mStatus is not reset after pressing Back, so every later Settings event presses Back again
     * until setAction changes it.
     */
    private void back(AccessibilityEvent event) {
        if (mStatus == State.BACK) {
            boolean ret = performBack(this);
            WLog.d(TAG, "checkToClick back " + ret);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean performBack(AccessibilityService service) {
        if(service == null) {
            return false;
        }

        boolean ret = false;
        try {
            ret = service.performGlobalAction(GLOBAL_ACTION_BACK);
        }catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        return ret;
    }
}
