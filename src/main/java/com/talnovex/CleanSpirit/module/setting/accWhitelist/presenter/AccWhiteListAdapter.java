/*
 * Binds each WhiteAppBean to an acc_white_item row that shows the app's current icon and its
 * stored name; rows are recycled through convertView and their views are looked up with
 * ViewHolder.
 */
package com.talnovex.CleanSpirit.module.setting.accWhitelist.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.List;

/**
 * 功能:加速白名单List适配器。mList是调用者自己的列表，Activity删除后notifyDataSetChanged即可显示。
 */
public class AccWhiteListAdapter extends BaseListAdapter<WhiteAppBean> {

    /**
     * Taken once from the constructor's context and used to load an icon on every bind.
     */
    private PackageManager mPackageManager;

    public AccWhiteListAdapter(Context context, List<WhiteAppBean> list) {
        super(context);
        mPackageManager = context.getPackageManager();
        mList = list;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; otherwise the old row
            // is refilled.
            convertView = mInflater.inflate(R.layout.acc_white_item, null);
        }
        WhiteAppBean data = mList.get(position);

        ImageView icon = ViewHolder.get(convertView, R.id.icon);
        try {
            icon.setImageDrawable(mPackageManager.getApplicationIcon(data.getPackeName()));
        } catch (PackageManager.NameNotFoundException e) {
            // 应用已被卸载，显示系统默认图标
            icon.setImageDrawable(mPackageManager.getDefaultActivityIcon());
        }

        TextView appName = ViewHolder.get(convertView, R.id.acc_white_name);
        appName.setText(data.getAppName());
        return convertView;
    }
}
