/*
 * Floating StandOut window shown full width at the top of the screen during one-tap closing. It
 * registers with EventBus for its whole lifetime and inflates an icon and a text view into its
 * frame. Each ClosingAppEvent then updates the text with the app name and loads the app's icon
 * file.
 */
package com.talnovex.CleanSpirit.module.memoryClean.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.ClosingAppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wei.mark.standout.StandOutWindow;

/**
 * 功能:一键关闭时浮在设置页上方的窗口，显示正在关闭的应用
 */
public class CleanTopWindow extends StandOutWindow {
    private ImageView mIcon;
    private TextView mText;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration in onCreate and unregistration before super.onDestroy bound the event
        // subscription to the service's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        // Attaches the layout straight into the supplied frame and keeps references to the icon
        // and text views for event updates.
        View view = LayoutInflater.from(this).inflate(R.layout.clean_top_window, frame, true);
        mIcon = view.findViewById(R.id.top_icon);
        mText = view.findViewById(R.id.top_text);
    }

    @Override
    public StandOutLayoutParams getParams(int id, FrameLayout window) {
        // Full width and content height, placed at x 0, y 0.
        return new StandOutLayoutParams(id, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClosingAppEvent(ClosingAppEvent event) {
        // An event that arrives before the view has been attached is dropped.
        if (mText == null) {
            return;
        }
        mText.setText(getString(R.string.clean_top_closing, event.getAppName()));
        Picasso.with(this).load("file://" + event.getIconPath()).error(R.mipmap.ic_apk).into(mIcon);
    }
}
