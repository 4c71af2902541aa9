/*
 * Fills each recycle-bin list row from a RecycleBean: a thumbnail of the recycle-bin copy plus the
 * source and deletion-time texts. Rows come from mList by position. Views are reused through
 * convertView and looked up with ViewHolder.get.
 */
package com.talnovex.CleanSpirit.module.RecycleBin.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;

/**
 * 功能:回收站列表适配器(缩略图、来源、删除时间、恢复/彻底删除按钮)
 */
public class RecycleAdapter extends BaseListAdapter<RecycleBean> {
    private Context mContext;

    public RecycleAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Reuses convertView when the list passes one in and inflates recycle_item only for new rows.
     * Every row's image and texts are set again on each call, so a reused view shows nothing from
     * its last item.
     */
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recycle_item, null);
        }
        RecycleBean data = mList.get(position);

        ImageView image = ViewHolder.get(convertView, R.id.image);
        // Loads from the recycle-bin copy, decoded to 200 by 200 pixels and centre-cropped so it
        // fills the square without distortion.
        Picasso.with(mContext)
                .load(new File(data.getNewPath()))
                .resize(200, 200)
                .centerCrop()
                .into(image);

        TextView source = ViewHolder.get(convertView, R.id.source);
        // The two format strings receive the source name and the elapsed-time text as their
        // arguments.
        source.setText(mContext.getString(R.string.recycle_source, data.getForm()));
        TextView time = ViewHolder.get(convertView, R.id.time);
        time.setText(mContext.getString(R.string.recycle_delete_time, data.getTimeDes()));
        return convertView;
    }
}
