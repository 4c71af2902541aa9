package com.talnovex.CleanSpirit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovex.CleanSpirit.utils.SPUtils;

import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The stand-in server on a free loopback port, with the app's server settings pointed at it. */
public class StandIn {

    public static StandInServer start(Context context, long quota) throws Exception {
        StandInServer server = new StandInServer(0, null, quota).start();
        SPUtils.put(context, "SERVER_URL", server.baseUrl() + "csServer/");
        SPUtils.put(context, "WX_API_URL", server.baseUrl());
        SPUtils.put(context, "CLOUD_FILE_URL", server.baseUrl() + "files/");
        return server;
    }

    /** Whether the latest dialog is showing a text view with this text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the latest dialog's button that shows this text. */
    public static void clickDialogButton(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasText(View view, String text) {
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
