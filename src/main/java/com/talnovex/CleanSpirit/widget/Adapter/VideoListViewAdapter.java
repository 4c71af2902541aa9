/*
 * Lays out videos three per row over the inherited list. bindView receives a row index p and fills
 * the three cells from list positions 3p to 3p+2. Existing thumbnail files are loaded through
 * Picasso. Missing ones show a placeholder and ask VideoThumbUtil to make the file, so the cell
 * fills in only when the row is bound again.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.utils.ScreenUtils;
import com.talnovex.CleanSpirit.utils.VideoThumbUtil;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;

/**
 * 功能:视频列表，每行三个视频：第p行的 video_1、video_2、video_3 依次是第3p、3p+1、3p+2个；
 * 缩略图不存在时请求生成(生成后 VideoActivity 收到 CreateVideoThumbEvent 再显示)，多选时显示勾选框
 */
public class VideoListViewAdapter extends BaseListAdapter<VideoData> {
    /**
     * Cell i of a row uses VIDEO_IDS[i] and CHECKBOX_IDS[i], so the two arrays must stay the same
     * length and in the same order.
     */
    private static final int[] VIDEO_IDS = {R.id.video_1, R.id.video_2, R.id.video_3};
    private static final int[] CHECKBOX_IDS = {R.id.checkbox_1, R.id.checkbox_2, R.id.checkbox_3};
    private Context mContext;
    private boolean mSelectStatus = false;

    public VideoListViewAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setSelectStatus(boolean selectStatus) {
        mSelectStatus = selectStatus;
    }

    /**
     * 功能:行数，每行三个视频
     */
    @Override
    public int getCount() {
        // Rounds up: 7 videos give (7 + 2) / 3 = 3 rows, 6 give 2, and none give 0.
        return (mList.size() + 2) / 3;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.video_item, parent, false);
        }
        int width = DensityUtil.dip2px(mContext, ((float) ScreenUtils.getScreenWidth(mContext)) / 3);
        int height = DensityUtil.dip2px(mContext, 120);
        for (int i = 0; i < 3; i++) {
            ImageView imageView = ViewHolder.get(convertView, VIDEO_IDS[i]);
            CheckBox checkBox = ViewHolder.get(convertView, CHECKBOX_IDS[i]);
            // With 7 videos, row 2 covers indices 6, 7 and 8, so cells 1 and 2 are blanked.
            int index = position * 3 + i;
            if (index >= mList.size()) {
                // 最后一行不满三个
                imageView.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.GONE);
                continue;
            }
            VideoData data = mList.get(index);
            imageView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(mSelectStatus ? View.VISIBLE : View.GONE);
            checkBox.setChecked(data.isSelect());

            String thumb = data.getThumbImagePath();
            if (new File(thumb.replace("file://", "")).exists()) {
                // The tag records which thumbnail the view already shows, so rebinding the same
                // row skips a reload and the image does not flicker.
                if (!thumb.equals(imageView.getTag())) {
                    // With no memory cache, each load decodes from disk. RGB_565 uses two bytes
                    // per pixel instead of four.
                    Picasso.with(mContext).load(thumb).resize(width, height)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565).centerInside().into(imageView);
                    imageView.setTag(thumb);
                }
            } else {
                imageView.setImageResource(R.mipmap.ic_video_cache);
                // Clearing the tag makes the next bind load the thumbnail once the file exists.
                imageView.setTag(null);
                // Repeated binds while the file is still being made are ignored by
                // VideoThumbUtil's pending set.
                VideoThumbUtil.generateVideoThumb(thumb, data.getPath());
            }
        }
        return convertView;
    }
}
