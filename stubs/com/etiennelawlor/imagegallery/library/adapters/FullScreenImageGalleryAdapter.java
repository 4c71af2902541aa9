// Stand-in for the image-gallery library's (com.etiennelawlor:imagegallery) FullScreenImageGalleryAdapter, in the
// modified form the app uses: a PagerAdapter that shows each image ("file://..." URI) zoomable with PhotoView, loaded
// by Picasso, and tells its FullScreenImageListener when an image cannot be loaded.
package com.etiennelawlor.imagegallery.library.adapters;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class FullScreenImageGalleryAdapter extends PagerAdapter {

    public interface FullScreenImageListener {
        void deleteCurrentImage();
    }

    private final List<String> mImages;
    // The library colours the page from this Palette swatch; the palette library is not served, so pages stay black.
    private final PaletteColorType mPaletteColorType;
    private FullScreenImageListener mListener;

    public FullScreenImageGalleryAdapter(List<String> images, PaletteColorType paletteColorType) {
        mImages = images;
        mPaletteColorType = paletteColorType;
    }

    public void setListener(FullScreenImageListener listener) {
        mListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setBackgroundColor(Color.BLACK);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Picasso.with(container.getContext())
                .load(mImages.get(position))
                .into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        if (mListener != null) {
                            mListener.deleteCurrentImage();
                        }
                    }
                });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
