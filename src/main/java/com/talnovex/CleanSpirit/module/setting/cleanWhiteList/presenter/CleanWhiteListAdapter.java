/*
 * Binds whitelist entries to list rows, each showing the entry's name and an icon chosen from its
 * file type. bindView hands each path to showImage, which loads through Picasso one of three
 * things: the image file itself, a video thumbnail kept beside the video or in the app cache, or a
 * fixed drawable for the type. The list is the caller's own object rather than a copy, so changes
 * the caller makes to it show after notifyDataSetChanged. The private helpers call one another in
 * the order generateVideoThumb, createVideoThumbnail, createVideoThumbnailFromUri, and then
 * saveBitmap, which writes a video frame as a JPEG to a .thm path.
 */
package com.talnovex.CleanSpirit.module.setting.cleanWhiteList.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.VideoThumbUtil;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 白名单List适配器
 */
public class CleanWhiteListAdapter extends BaseListAdapter<WhiteCleanBean> {

    /**
     * Used for the Picasso calls, the dp-to-pixel conversions and the retriever's Uri data source.
     */
    private Context mContext;

    public CleanWhiteListAdapter(Context context, List<WhiteCleanBean> list) {
        super(context);
        mContext = context;
        // mList is the inherited field that getCount, getItem and bindView all read, so an empty
        // list gives a count of zero.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when no recycled view is given; a recycled view keeps its
        // previous icon and name until they are overwritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.acc_white_item, null);
        }
        // Positions past the end of the list return the view untouched, so a recycled row would
        // keep showing its old content.
        if (mList.size() > position) {
            WhiteCleanBean data = mList.get(position);


            ImageView image = ViewHolder.get(convertView, R.id.icon);

            showImage(image, data.getPath());

            TextView appName = ViewHolder.get(convertView, R.id.acc_white_name);
            appName.setText(data.getName());
        }
        return convertView;
    }


    /**
     * Every Picasso branch targets a 60 dp square with centerCrop, decodes to RGB_565 (2 bytes per
     * pixel instead of 4) and skips Picasso's memory cache for both reading and storing, so each
     * bind decodes again; types without their own case get the folder icon.
     */
    private void showImage(ImageView imageView, String path) {
        switch (FileUtils.getFileType(path)) {
            case FOLDER:
                Picasso.with(mContext)
                        .load(R.mipmap.ic_folder)
                        .error(R.mipmap.ic_folder)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);

                break;

            case IMAGE:

                Picasso.with(mContext)
                        .load("file://" + path)
                        .error(R.mipmap.ic_image_cache)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);

                break;

            case MUSIC:

                Picasso.with(mContext)
                        .load(R.mipmap.ic_music_cache)
                        .error(R.mipmap.ic_music_cache)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);

                break;

            case VIDEO:
                String thumbPath;
                // For files outside the external SD card, the thumbnail sits beside the video with
                // every .mp4 in the path replaced, so /a/v.mp4 gives /a/v.thm while /a/v.avi gives
                // /a/v.avi.thm; for SD card files it goes in the app cache directory, named by
                // CommonUtils.getFileName plus .thm.
                if (!SDCardUtils.isExtSDCarFile(path)) {
                    if (path.contains(".mp4")) {
                        thumbPath = path.replace(".mp4", ".thm");
                    } else {
                        thumbPath = path + ".thm";
                    }
                } else {
                    String fileName = CommonUtils.getFileName(path) + ".thm";
                    thumbPath = WeChatCacheApplication.getContext().getCacheDir() + "/" + fileName;
                }

                // When the thumbnail is missing, generation is requested and the recycled view
                // drops any earlier row's image. The image appears on a later bind, once the file
                // exists.
                if (!new File(thumbPath).exists()) {
                    VideoThumbUtil.generateVideoThumb(thumbPath, path);
                    Picasso.with(mContext).cancelRequest(imageView);
                    imageView.setImageDrawable(null);

                } else {
                    // This branch sizes with DensityUtil.dip2px from the video player library,
                    // whereas the other branches use DensityUtils.dp2px, and a thumbnail that
                    // fails to decode falls back to the video-cache icon.
                    Picasso.with(mContext)
                            .load("file://" + thumbPath)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565)
                            .error(R.mipmap.ic_video_cache)
                            .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60))
                            .centerCrop()
                            .into(imageView);
                }

                break;


            case WORD:
                Picasso.with(mContext)
                        .load(R.mipmap.doc_icon)
                        .error(R.mipmap.doc_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;

            case PPT:
                Picasso.with(mContext)
                        .load(R.mipmap.ppt_icon)
                        .error(R.mipmap.ppt_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;

            case PDF:
                Picasso.with(mContext)
                        .load(R.mipmap.pdf_icon)
                        .error(R.mipmap.pdf_icon)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);

                break;

            case TXT:
                Picasso.with(mContext)
                        .load(R.mipmap.ic_txt)
                        .error(R.mipmap.ic_txt)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);
                break;

            case OTHER:
                Picasso.with(mContext)
                        .load(R.mipmap.ic_unknow)
                        .error(R.mipmap.ic_unknow)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);

                break;
            default:

                Picasso.with(mContext)
                        .load(R.mipmap.ic_folder)
                        .error(R.mipmap.ic_folder)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .centerCrop()
                        .into(imageView);

                break;
        }
    }


    /*
    设置视频缩略图
     */
    private void setVideoImage(ImageView imageView, FolderModel model) {
        // Uses the same thumbnail path rule as the VIDEO case in showImage, but when the thumbnail
        // is missing it only requests generation and leaves whatever image the view already shows.
        String thumbPath;
        if (!SDCardUtils.isExtSDCarFile(model.getPath())) {
            if (model.getPath().contains(".mp4")) {
                thumbPath = model.getPath().replace(".mp4", ".thm");
            } else {
                thumbPath = model.getPath() + ".thm";
            }
        } else {
            String fileName = CommonUtils.getFileName(model.getPath()) + ".thm";
            thumbPath = WeChatCacheApplication.getContext().getCacheDir() + "/" + fileName;
        }

        if (!new File(thumbPath).exists()) {
            VideoThumbUtil.generateVideoThumb(thumbPath, model.getPath());

        } else {
            Picasso.with(mContext)
                    .load("file://" + thumbPath)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.mipmap.ic_video_cache)
                    .resize(DensityUtil.dip2px(mContext, 60), DensityUtil.dip2px(mContext, 60))
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Does nothing when the thumbnail file already exists; otherwise it asks for a frame and
     * writes it only if one was obtained.
     */
    private void generateVideoThumb(String thumbPath, String videoPath) {
        File f = new File(thumbPath);
        if (!f.exists()) {
            Bitmap bitmap = createVideoThumbnail(videoPath, 180, 180);
            if (bitmap != null) {
                saveBitmap(bitmap, thumbPath);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, and only when the file does not exist yet.
     * Errors while opening or writing are swallowed, so the caller gets no sign of failure; the
     * finally block closes the stream on every path, and any error from that close is only
     * printed.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        if (!f.exists()) {
            if (bitmap != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 利用 MediaMetadataRetriever 获取帧。
     */
    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // kind is fixed at MINI_KIND, which differs from MICRO_KIND, so the scaling branch below
        // is never taken and width and height go unused in this method.
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From API 14 on, the path is passed with an empty header map; either way, a file
                // that cannot be read ends in one of the catch blocks with bitmap left null.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // The retriever is released on every path, and errors from release are ignored.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            // Because of the fixed kind, the frame read above is always discarded, and the result
            // comes from a second read in createVideoThumbnailFromUri, which returns null if that
            // read fails.
            bitmap = createVideoThumbnailFromUri(url, width, height);
        }
        return bitmap;
    }

    /**
     * 利用 MediaMetadataRetriever 获取帧。，参数为uri
     */
    private Bitmap createVideoThumbnailFromUri(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(mContext, Uri.parse("file://" + url));
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        // The same fixed MINI_KIND check applies, so the frame is returned at its decoded size
        // rather than scaled to width by height, or null when reading failed.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }
}
