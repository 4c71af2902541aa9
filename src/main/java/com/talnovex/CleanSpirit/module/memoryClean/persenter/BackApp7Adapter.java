/*
 * Binds one app per list row: it loads the icon, shortens long names, and shows either a per-row
 * clean button or a checkbox. The choice between the button and the checkbox comes from a flag set
 * by the owner. Rows, the item list and the inflater come from BaseListAdapter.
 */
package com.talnovex.CleanSpirit.module.memoryClean.persenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackApp7Bean;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

public class BackApp7Adapter extends BaseListAdapter<BackApp7Bean> {

    /**
     * Read only in bindView, so a change shows only on rows bound after it; the owner must refresh
     * the list.
     */
    private boolean mAccessibility = false;
    private Context mContext;

    public BackApp7Adapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setIsOpenAccessibility(boolean isOpenAccessibility) {
        mAccessibility = isOpenAccessibility;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = mInflater.inflate(R.layout.back_app_7_item, null);
        // A position past the end of the list returns the inflated or recycled row without binding
        // data.
        if (mList.size() > position) {
            BackApp7Bean data = mList.get(position);

            ImageView image = ViewHolder.get(convertView, R.id.app_icon);
            if(data.getIconPath() != null && ! data.getIconPath().isEmpty()) {
                // The icon comes from a file path without reading or writing Picasso's memory
                // cache. RGB_565 uses 2 bytes per pixel. The ic_apk image is shown if the file
                // cannot be loaded.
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
            // Names longer than 10 characters are cut to their first 9 plus "...". A 12-character
            // name becomes 9 characters plus "...", while a name of exactly 10 characters is shown
            // whole.
            if(data.getName().length() > 10) {
                appName.setText(data.getName().substring(0, 9) + "...");
            } else {
                appName.setText(data.getName());
            }

            Button btn = ViewHolder.get(convertView, R.id.clean_btn);
            CheckBox checkBox = ViewHolder.get(convertView, R.id.clean_checkbox);
            // Accessibility on shows the checkbox for batch selection; off shows the single clean
            // button.
            if(mAccessibility) {
                btn.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
