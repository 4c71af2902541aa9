/*
 * Shows backed-up images in a RecyclerView grid, preferring the local file and falling back to the
 * cloud URL. It keeps its own list, which grows page by page through addData. It forwards taps and
 * long presses, with the adapter position at that moment, to optional listeners. The three path
 * getters return lists in the same order, so one index refers to the same image in each.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:云备份图片网格
 */
public class CloudImageGalleryAdapter extends RecyclerView.Adapter<CloudImageGalleryAdapter.ImageViewHolder> {

    private final List<BackupFileRet.DataBean> mData;

    private OnImageClickListener mOnImageClickListener;

    private OnImageLongClickListener mOnImageLongClickListener;

    public CloudImageGalleryAdapter(List<BackupFileRet.DataBean> data) {
        // Copied, so later changes to the caller's list do not alter what the adapter shows.
        mData = new ArrayList<>(data);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
    }

    public void setOnImageLongClickListener(OnImageLongClickListener listener) {
        mOnImageLongClickListener = listener;
    }

    /**
     * 功能:加上下一页
     */
    public void addData(List<BackupFileRet.DataBean> data) {
        // Appends after the existing items without notifying the RecyclerView; the new rows appear
        // once the caller issues a notify call.
        mData.addAll(data);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the item's layout params come from the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        BackupFileRet.DataBean bean = mData.get(position);
        // exists() is checked on every bind, so an image whose local file was deleted switches to
        // the cloud copy the next time it is bound.
        File local = new File(bean.getLocalPath());
        // 本地文件还在就显示本地的，否则显示云端的
        if (local.exists()) {
            // fit() decodes to the ImageView's measured size, so loading waits until the view has
            // been laid out.
            Picasso.with(holder.image.getContext()).load(local).fit().centerCrop().into(holder.image);
        } else {
            Picasso.with(holder.image.getContext()).load(cloudUrl(bean.getCloudPath())).fit().centerCrop().into(holder.image);
        }
        // Listeners are set again on each bind and read the position at click time, so clicks stay
        // correct after items move. While an item is being removed, that position can be
        // RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onImageClick(holder.getAdapterPosition(), holder);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnImageLongClickListener != null) {
                    mOnImageLongClickListener.onImageLongClick(holder.getAdapterPosition(), holder);
                }
                // Returns true even with no listener, so a long press never also fires the click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 功能:各图片的云端地址
     */
    public ArrayList<String> getPaths() {
        // Builds each URL with cloudUrl in list order, so index i matches the same index in
        // getLocalPath and getCloudPath.
        ArrayList<String> paths = new ArrayList<>();
        for (BackupFileRet.DataBean bean : mData) {
            paths.add(cloudUrl(bean.getCloudPath()));
        }
        return paths;
    }

    public ArrayList<String> getLocalPath() {
        ArrayList<String> paths = new ArrayList<>();
        for (BackupFileRet.DataBean bean : mData) {
            paths.add(bean.getLocalPath());
        }
        return paths;
    }

    public ArrayList<String> getCloudPath() {
        ArrayList<String> paths = new ArrayList<>();
        for (BackupFileRet.DataBean bean : mData) {
            paths.add(bean.getCloudPath());
        }
        return paths;
    }

    private static String cloudUrl(String cloudPath) {
        // Reads the CLOUD_FILE_URL setting on every call and appends the object name with no
        // separator, so the setting must end with "/" to form a valid path.
        return SPUtils.get(WeChatCacheApplication.getContext(), "CLOUD_FILE_URL", "http://cloud-files.example/") + cloudPath;
    }

    /**
     * Keeps the ImageView found once at creation, so binding does not search the view tree again.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position, ImageViewHolder holder);
    }

    public interface OnImageLongClickListener {
        void onImageLongClick(int position, ImageViewHolder holder);
    }
}
