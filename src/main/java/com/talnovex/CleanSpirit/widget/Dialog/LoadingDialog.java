/*
 * Shows a titled dialog that dismisses itself when a WeChatLoginOkEvent is posted on the default
 * EventBus. It is subscribed only from onStart to onStop, so an event posted before it is shown or
 * after it stops is not seen. Only the Builder can create it.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginOkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能:等待微信登录的加载框，登录完成（WeChatLoginOkEvent）后自动关闭
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers the event on the main thread, so dismiss() runs there even when the event is
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatLoginOkEvent event) {
        dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(mContext);
            dialog.setContentView(R.layout.loading_dialog);
            ((TextView) dialog.findViewById(R.id.title)).setText(mTitle);
            return dialog;
        }
    }
}
