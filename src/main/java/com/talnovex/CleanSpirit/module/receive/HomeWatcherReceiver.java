/*
 * Turns the system's close-dialogs broadcast into a HomeEvent on the default EventBus, but only
 * when the broadcast's reason extra says the home key caused it. Any other action or reason is
 * ignored.
 */
package com.talnovex.CleanSpirit.module.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnovex.CleanSpirit.module.receive.event.HomeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能:监听HOME键：系统关闭对话框的广播带reason=homekey时发出HomeEvent
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            EventBus.getDefault().post(new HomeEvent());
        }
    }
}
