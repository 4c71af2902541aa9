/*
 * Pages full-screen backup images in a ViewPager. Each page loads the local file when it still
 * exists and the cloud URL otherwise. It reads two lists shared with the caller, indexed in
 * parallel, and reports failed loads to a listener. Returning POSITION_NONE makes every page
 * rebuild after a data change, so removals show at once.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.talnovex.CleanSpirit.R;

import java.io.File;
import java.util.List;

/**
 * 功能:全屏查看云备份图片；本地文件还在就显示本地的，否则显示云端的
 */
public class FullScreenImageAdapter extends PagerAdapter {

    // 与页面共用同一列表，页面删除后 notifyDataSetChanged 即可
    private final List<String> mImages;
    /**
     * Must match mImages in length and order. getCount uses mImages alone, so a shorter list here
     * fails with IndexOutOfBoundsException.
     */
    private final List<String> mLocalPaths;

    private FullScreenImageListener mListener;

    public FullScreenImageAdapter(List<String> images, List<String> localPaths, PaletteColorType paletteColorType) {
        mImages = images;
        mLocalPaths = localPaths;
    }

    public void setListener(FullScreenImageListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null image list counts as no pages.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.cloud_full_screen_item, container, false);
        ImageView imageView = view.findViewById(R.id.image);
        File local = new File(mLocalPaths.get(position));
        // Checked each time a page is built, so the source can change between rebuilds.
        RequestCreator request = local.exists() ? Picasso.with(container.getContext()).load(local)
                : Picasso.with(container.getContext()).load(mImages.get(position));
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // 图片无法显示，问用户是否删除
                if (mListener != null) {
                    mListener.deleteCurrentImage();
                }
            }
        });
        container.addView(view);
        // The view itself is the page key, matching the identity check in isViewFromObject and the
        // cast in destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 删除图片后让所有页重建
        return POSITION_NONE;
    }

    public interface FullScreenImageListener {
        void deleteCurrentImage();
    }
}
