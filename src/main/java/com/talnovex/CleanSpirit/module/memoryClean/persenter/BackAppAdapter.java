/*
 * Binds the rows of the background-app list. The threshold for the large-memory tip is read once
 * from preferences when the adapter is built. The accessibility flag decides between the button
 * and the checkbox, and the white flag decides the checkbox's initial state. Row data and the
 * inflater come from BaseListAdapter.
 */
package com.talnovex.CleanSpirit.module.memoryClean.persenter;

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
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

/**
 * Same row layout as BackApp7Adapter, plus the memory size, a tip line, and a checkbox state taken
 * from the white flag.
 */
public class BackAppAdapter extends BaseListAdapter<BackAppBean> {

    /**
     * Default threshold of 80 MiB (83,886,080 bytes); the constructor replaces it with the stored
     * preference when one is present.
     */
    private long mBigMemoryAppFilterSize = 80 * 1024 * 1024;
    private boolean mAccessibility = false;
    private Context mContext;

    public BackAppAdapter(Context context) {
        super(context);
        mContext = context;
        // SPUtils returns an Object and falls back to the same 80 MiB default; the value is cast
        // to Long and kept only when it is non-null.
        Long size = (Long) SPUtils.get(mContext,
                "big_memory_app_size", (long) 80 * 1024 * 1024);
        if (size != null) {
            mBigMemoryAppFilterSize = size;
        }
    }

    public void setIsOpenAccessibility(boolean isOpenAccessibility) {
        mAccessibility = isOpenAccessibility;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.back_app_item, null);
        if (mList.size() > position) {
            BackAppBean data = mList.get(position);

            ImageView image = ViewHolder.get(convertView, R.id.app_icon);
            if (data.getIconPath() != null && !data.getIconPath().isEmpty()) {
                Picasso.with(mContext)
                        .load("file://" + data.getIconPath())
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .error(R.mipmap.ic_apk)
                        .into(image);
            } else {
                Picasso.with(mContext)
                        .load(R.mipmap.ic_apk)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .into(image);
            }
            TextView appName = ViewHolder.get(convertView, R.id.app_name);
            if (data.getName().length() > 10) {
                appName.setText(data.getName().substring(0, 9) + "...");
            } else {
                appName.setText(data.getName());
            }

            TextView memory_size = ViewHolder.get(convertView, R.id.memory_size);
            // Shows the byte count as a human-readable size.
            memory_size.setText(Formatter.formatFileSize(mContext, data.getSize()));

            TextView memory_tip = ViewHolder.get(convertView, R.id.memory_tip);
            // The malice tip takes priority over the size tip. The empty-text branch clears any
            // tip left on a recycled row.
            if (data.isMaliceApp()) {
                memory_tip.setText(R.string.malice_auto_start);
            } else if (data.getSize() > mBigMemoryAppFilterSize) {
                memory_tip.setText(R.string.occupy_memory);
            } else {
                memory_tip.setText("");
            }

            Button btn = ViewHolder.get(convertView, R.id.clean_btn);
            CheckBox checkBox = ViewHolder.get(convertView, R.id.clean_checkbox);

            if (mAccessibility) {
                btn.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }
            // Both branches set the state because rows are recycled: apps not marked white start
            // checked, and white apps start unchecked.
            if (!data.isWhite()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
        return convertView;
    }
}
