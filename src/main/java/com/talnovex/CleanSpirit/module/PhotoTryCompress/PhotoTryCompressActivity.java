/*
 * Shows an image given by a file path in one zoomable view and a JPEG re-encoded from it in a
 * second view, each with its file size. onCreate reads the path extra, prints the original size,
 * loads the original through Picasso and starts testJpeg. testJpeg decodes the whole file on a
 * ThreadPoolUtils thread and writes it through NativeUtil.compressBitmap, with 60 as
 * compressPercent, into a fixed file in the external cache directory. It then emits that path, and
 * the main-thread subscriber loads the file into mCompressImageView and prints its size.
 */
package com.talnovex.CleanSpirit.module.PhotoTryCompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.bither.util.NativeUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoTryCompressActivity extends AppCompatActivity {
	private static final String EXTRA_PATH = "path";
	private String mPath;
	private PhotoView mCompressImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_try_compress_activity);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		mPath = getIntent().getStringExtra(EXTRA_PATH);

		final PhotoView photoView = findViewById(R.id.before_compress);
		TextView originalSize = findViewById(R.id.before_size);
		File file = new File(mPath);
		if (originalSize != null) {
			// File.length() returns 0 for a missing file, so the label then shows a zero size
			// instead of failing.
			originalSize.setText(getString(R.string.before_compression) + Formatter.formatFileSize(this, file.length()));
		}
		final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
		attacher.setMaximumScale(5f);
		// Skipping Picasso's memory cache means the bitmap is decoded from disk each time and not
		// kept. RGB_565 uses two bytes per pixel instead of four, which halves the memory a large
		// photo takes.
		Picasso.with(this)
				.load("file:///" + mPath)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.config(Bitmap.Config.RGB_565)
				.into(photoView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						// The attacher was created before the drawable existed, so it is updated
						// once the image is set, letting zoom and scale bounds match the loaded
						// picture.
						attacher.update();
					}

					@Override
					public void onError() {

					}
				});
		mCompressImageView = findViewById(R.id.after_compress);
		testJpeg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);

	}


	private void testJpeg() {
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				try {
					int compressPercent = 60;
					File file = new File(mPath);
					InputStream in = new FileInputStream(file);
					Bitmap bit = BitmapFactory.decodeStream(in);
					in.close();
					File dirFile = getExternalCacheDir();
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					// Every run writes to this one name and replaces the previous output. The
					// later Picasso load skips the memory cache, so it shows the new contents and
					// not a bitmap cached under the same URI.
					File jpegTrueFile = new File(dirFile, "jjss.jpg");
					NativeUtil.compressBitmap(bit, compressPercent, jpegTrueFile.getAbsolutePath(), true);
					subscriber.onNext(jpegTrueFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

			}
		})
				.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String s) {
						// A new attacher is built only after the worker has emitted its path, and
						// it is updated once Picasso has set the compressed image.
						final PhotoViewAttacher attacher = new PhotoViewAttacher(mCompressImageView);
						attacher.setMaximumScale(5f);
						Picasso.with(getApplicationContext())
								.load("file:///" + s)
								.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
								.config(Bitmap.Config.RGB_565)
								.into(mCompressImageView, new com.squareup.picasso.Callback() {
									@Override
									public void onSuccess() {
										attacher.update();
										Toasty.info(WeChatCacheApplication.getContext(), getString(R.string.press_tip3), Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onError() {

									}
								});
						TextView afterSize = findViewById(R.id.after_size);
						File file = new File(s);
						if (afterSize != null) {
							afterSize.setText(getString(R.string.after_processing) + Formatter.formatFileSize(getApplicationContext(), file.length()));
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
					}
				});
	}
}
