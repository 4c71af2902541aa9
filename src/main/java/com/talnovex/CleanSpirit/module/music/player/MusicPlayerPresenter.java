/*
 * Serves the player screen two things: a cover image path and a blurred bitmap. getPhoto queries
 * the scanned image rows on a ThreadPoolUtils thread, picks the next existing file after the
 * current one, and delivers it to the view on the main thread. blurRenderScript runs a box blur as
 * two passes of blurRows. Each pass blurs rows and then transposes, so the second pass blurs the
 * original columns and restores the orientation.
 */
package com.talnovex.CleanSpirit.module.music.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:播放页的封面图选择和背景模糊
 */
public class MusicPlayerPresenter {
    /**
     * When null, getPhoto drops its result.
     */
    private MusicPlayerView mView;

    public MusicPlayerPresenter(MusicPlayerView view) {
        this.mView = view;
    }

    /**
     * 功能:从扫描到的图片里选出currentPath之后的一张(到末尾再从头开始)作为封面，
     * 在主线程交给view；currentPath为空时选第一张，没有图片时不回调
     */
    public void getPhoto(Context context, final String currentPath) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                List<MediaFileBean> images = CacheDatabase.getLiteOrm().query(QueryBuilder.create(MediaFileBean.class)
                        .where("_type = ?", String.valueOf(FileType.IMAGE.ordinal())));
                // Stays 0 when currentPath is null or not among the images, so the search starts
                // at the first image.
                int start = 0;
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).getPath().equals(currentPath)) {
                        start = i + 1;
                        break;
                    }
                }
                // 跳过已经不在磁盘上的图片
                for (int i = 0; i < images.size(); i++) {
                    // The modulo wraps around: with 3 images and the current one at index 2, start
                    // is 3 and i=0 reads index 0. When the list is empty neither loop runs and
                    // nothing is emitted.
                    String path = images.get((start + i) % images.size()).getPath();
                    if (new File(path).exists()) {
                        subscriber.onNext(path);
                        break;
                    }
                }
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        if (mView != null) {
                            mView.updateImage(path);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * 功能:模糊一张图。RenderScript 已被系统废弃，在 Robolectric 里也跑不了，这里用纯 Java 的方框模糊
     * (先横向再纵向各一遍)，半径和 ScriptIntrinsicBlur 一样限制在 1~25
     *
     * @return 新的模糊后的图，原图不变
     */
    public Bitmap blurRenderScript(Bitmap bitmap, int radius, Context context) {
        // Clamped, so 40 becomes 25 and 0 becomes 1.
        radius = Math.max(1, Math.min(25, radius));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass writes the row-blurred image transposed, as h×w, into transposed. The
        // second pass swaps w and h, so it blurs the original columns and writes back into pixels
        // in w×h order.
        blurRows(pixels, transposed, w, h, radius);
        blurRows(transposed, pixels, h, w, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * 功能:对 src(宽w高h)的每一行做滑动窗口平均，结果转置写入 dst(宽h高w)，边缘像素重复使用
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        // The window holds 2r+1 pixels; with r=1 each output is the integer mean of 3.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            // Out-of-range indices clamp to the row ends: with r=1 at x=0, indices -1, 0, 1 read
            // pixels 0, 0, 1, so the edge pixel counts twice.
            for (int i = -r; i <= r; i++) {
                int p = src[row + Math.max(0, Math.min(w - 1, i))];
                // The unsigned shift keeps alpha in 0..255 even when the top bit is set; sums stay
                // below 51*255, well inside int range.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Writing to x*h+y moves row y, column x to column y, row x of the h-wide output.
                dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                // Slides the window from [x-r, x+r] to [x-r+1, x+r+1] by dropping the leftmost
                // pixel and adding the next one. Both use the same clamping as the initial fill,
                // so the sums stay consistent at both edges.
                int out = src[row + Math.max(0, x - r)];
                int in = src[row + Math.min(w - 1, x + r + 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
