/*
 * Binds the suggested apps, the beans picked in BackAppPresenter, to rows of the back_app_item
 * layout. Each row shows the icon from its cached file, the name, and the formatted memory size. A
 * tip and button text are chosen by the boot-start flag, and the row checkbox is always hidden.
 * Button clicks are not wired here.
 */
package com.talnovex.CleanSpirit.module.memoryClean.suggest.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

/**
 * 功能:建议处理的应用：开机自启的显示“卸载”，其余显示“结束”
 */
public class SuggestAdapter extends BaseListAdapter<BackAppBean> {
    private Context mContext;

    public SuggestAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below sets each view's text or visibility again. A
        // position at or past the list end returns the view unbound.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.back_app_item, null);
        if (mList.size() > position) {
            BackAppBean data = mList.get(position);

            ImageView image = ViewHolder.get(convertView, R.id.app_icon);
            // The icon is read from its cached PNG path with no memory cache and in RGB_565 to
            // save memory. A missing or unreadable file shows ic_apk.
            Picasso.with(mContext)
                    .load("file://" + data.getIconPath())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .fit()
                    .error(R.mipmap.ic_apk)
                    .into(image);

            TextView appName = ViewHolder.get(convertView, R.id.app_name);
            appName.setText(data.getName());

            TextView memorySize = ViewHolder.get(convertView, R.id.memory_size);
            // The size is in bytes, and Formatter turns it into a localized readable unit.
            memorySize.setText(Formatter.formatFileSize(mContext, data.getSize()));

            TextView memoryTip = ViewHolder.get(convertView, R.id.memory_tip);
            Button btn = ViewHolder.get(convertView, R.id.clean_btn);
            // A boot-start app shows the auto-start tip and the uninstall text; any other
            // suggested app, meaning one of large memory, shows the memory tip and the stop text.
            if (data.isMaliceApp()) {
                memoryTip.setText(R.string.malice_auto_start);
                btn.setText(R.string.clean_uninstall);
            } else {
                memoryTip.setText(R.string.occupy_memory);
                btn.setText(R.string.clean_stop);
            }

            CheckBox checkBox = ViewHolder.get(convertView, R.id.clean_checkbox);
            checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }
}
