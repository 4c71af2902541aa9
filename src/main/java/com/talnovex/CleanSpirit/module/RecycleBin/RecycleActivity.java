/*
 * Lists images kept in the recycle bin, one row per DeleteImgRecord stored through LiteOrm, and
 * lets the user restore, delete or view each one, or empty the whole bin. initData reads the
 * records into mList, the list the adapter shows, and labels each with a source from getFileSource
 * and the time since deletion. File and database work for delete, restore and delete-all runs on a
 * ThreadPoolUtils thread, and mList is changed only on the main thread. When the bin becomes
 * empty, showEmptyTip replaces the list and the menu drops its delete-all item.
 */
package com.talnovex.CleanSpirit.module.RecycleBin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.Toast;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.model.bean.APPPath;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.module.RecycleBin.presenter.RecycleAdapter;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.AccidentallyDeletedActivity;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.PackageUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.TimeUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.Dialog.CustomDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecycleActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {
	private ListView mListView;
	private static final String TAG = "RecycleActivity";
	private RecycleAdapter mAdapter;
	private ArrayList<RecycleBean> mList;
	// 文件来源缓存
	private List<APPPath> localList;
	// 文件来源提示
	private String lastSource = "";
	// 文件来源的可能的上一级目录
	private String lastParentPath = "";
	// 包信息
	private List<PackageInfo> packages = PackageUtils.getInstance().getPackageInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycle_activiy);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		localList = SDCardUtils.appPathList;
		// initUI must run first because it creates mAdapter and mList, which initData fills and
		// the following calls use.
		initUI();
		initData();
		// All three row controls report to onClickListener, which tells them apart by view id.
		mAdapter.setOnInViewClickListener(R.id.restore, this);
		mAdapter.setOnInViewClickListener(R.id.delete, this);
		mAdapter.setOnInViewClickListener(R.id.image, this);

	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("回收站");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("回收站");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_actions, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			// The count comes from the database each time the menu is prepared, including the time
			// showEmptyTip forces through invalidateOptionsMenu, so the item follows the stored
			// records and not mList.
			long delete_count = CacheDatabase.getLiteOrm().queryCount(DeleteImgRecord.class);
			if (delete_count > 0) {
				menu.findItem(R.id.delete_all).setVisible(true);
			} else {
				menu.findItem(R.id.delete_all).setVisible(false);
			}
			return super.onPrepareOptionsMenu(menu);
		}
		return false;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
			return true;
		} else {
			switch (item.getItemId()) {
				case R.id.delete_all: {
					CustomDialog.Builder builder = new CustomDialog.Builder(RecycleActivity.this);

					builder.setMessage("清空回收站后，找回会比较困难了!");

					builder.setTitle(R.string.tip);
					// The negative button carries the emptying action and the positive one only
					// dismisses; both close the dialog first.
					builder.setNegativeButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									cleanDeleteAll();
								}
							});
					builder.setPositiveButton("再看看", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					CustomDialog dialog = builder.create();
					dialog.show();

				}
				break;
				default:
					break;
			}

			return super.onOptionsItemSelected(item);
		}

	}

	private void cleanDeleteAll() {
		Observable.create(new Observable.OnSubscribe<Void>() {
			@Override
			public void call(Subscriber<? super Void> subscriber) {
				// Each trash file is deleted without checking the result. Then every record is
				// removed in one table-wide delete, so the table ends up empty whatever the file
				// deletions returned.
				List<DeleteImgRecord> getList = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
				if (getList.size() > 0) {
					for (DeleteImgRecord bean : getList) {
						File file = new File(bean.getNewPath());
						file.delete();
					}
					CacheDatabase.getLiteOrm().delete(DeleteImgRecord.class);

				}

				// Emitted even when there were no records, so the main-thread step still clears
				// mList and shows the empty tip.
				subscriber.onNext(null);
			}
		})
				.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						mList.clear();
						mAdapter.notifyDataSetChanged();
						showEmptyTip();
					}
				});
	}

	private void initData() {
		// Runs on the main thread during onCreate. Records are handled in query order, and that
		// order matters because getFileSource reuses the label of the previous record's folder.
		List<DeleteImgRecord> getList = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
		if (getList.size() > 0) {
			for (DeleteImgRecord bean : getList) {
				String form = getFileSource(bean.getOldPath());
				// getDeleteDate is subtracted from System.currentTimeMillis, so it must be stored
				// in the same milliseconds. For a record deleted 90000 ms ago, getPassTime
				// receives 90000.
				String timeDes = TimeUtils.getPassTime(System.currentTimeMillis() - bean.getDeleteDate());
				RecycleBean data = new RecycleBean(bean.getNewPath(), bean.getOldPath(), form, timeDes);
				mList.add(data);
				mAdapter.notifyDataSetChanged();

			}
		} else {
			showEmptyTip();
		}
	}

	/**
	 * Hides the list and shows the empty tip, whose link opens AccidentallyDeletedActivity. The
	 * menu is prepared again, so "delete all" is no longer offered.
	 */
	private void showEmptyTip() {
		mListView.setVisibility(View.GONE);
		invalidateOptionsMenu();
		// A ViewStub leaves the hierarchy once inflated, so on a later call this lookup is
		// expected to find nothing, and the null check keeps the tip from being inflated twice.
		ViewStub stup = findViewById(R.id.empty_tip);
		if (stup != null) {
			stup.inflate();
			View view = findViewById(R.id.false_delete);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecycleActivity.this, AccidentallyDeletedActivity.class);
					startActivity(intent);
					RecycleActivity.this.finish();
				}
			});
		}
	}

	private String getFileSource(String key) {
		if (key == null) return "";
		String ret = key;
		// Cuts the card root and the slash after it to leave a relative path. Any key not under
		// the primary card is taken to lie under the external card root, whose length is cut the
		// same way.
		if (ret.startsWith(SDCardUtils.getSDCardPath())) {
			ret = ret.substring(SDCardUtils.getSDCardPath().length() + 1);
		}
		// ext sdcard
		else {
			ret = ret.substring(SDCardUtils.getExtSDCardPath().length() + 1);
		}
		// Records under the folder matched last time reuse the previous label without another
		// lookup, an empty one showing the "other" string as below.
		if (!lastParentPath.isEmpty() && ret.startsWith(lastParentPath))
			return lastSource.isEmpty() ? WeChatCacheApplication.getContext().getString(R.string.other) : lastSource;
		List<APPPath> tlist = null;
		// Shortens the path one folder at a time until getAppPathByPath returns null or a
		// non-empty list, or no slash is left. For a/b/c/x.jpg it tries a/b/c, then a/b, then a.
		// If a/b is the first with entries, ret stays a/b and becomes lastParentPath. If none has
		// entries, ret ends as a.
		while (ret.lastIndexOf("/") > 0) {
			ret = ret.substring(0, ret.lastIndexOf("/"));
			tlist = SDCardUtils.getAppPathByPath(ret);
			if (tlist == null || tlist.size() != 0) break;
		}
		lastParentPath = ret;
		String appName = "";
		String des = "";
		if (tlist != null) {
			for (APPPath appPath : tlist) {
				if (appPath == null) continue;
				// Packages and names are parallel comma-separated lists. The first package in list
				// order that is installed on the device returns the name at the same index.
				// Entries lacking either list can only contribute their description.
				if (appPath.getPackages() != null && !appPath.getPackages().isEmpty() && appPath.getNames() != null && !appPath.getNames().isEmpty()) {
					String[] arr = appPath.getPackages().split(",");
					for (int i = 0; i < arr.length; ++i) {
						String s = arr[i];
						PackageInfo tinfo = getPackageInfo(s, packages);
						if (tinfo != null && appPath.getNames() != null) {
							lastSource = appPath.getNames().split(",")[i];
							return lastSource;
						}
						// A description is kept only from an entry whose path equals the matched
						// folder, ignoring case. A later such entry overwrites an earlier one.
						if (ret.toLowerCase().equals(appPath.getPath().toLowerCase()))
							des = appPath.getDes();
					}
					continue;
				}
				if (ret.toLowerCase().equals(appPath.getPath().toLowerCase()))
					des = appPath.getDes();
			}
		}
		if (!appName.isEmpty())
			lastSource = appName;
		else
			lastSource = des;

		return lastSource.isEmpty() ? WeChatCacheApplication.getContext().getString(R.string.other) : lastSource;
	}

	/**
	 * Linear search by exact package name; returns null when no entry in the list has that name.
	 */
	private PackageInfo getPackageInfo(String s, List<PackageInfo> packages) {
		PackageInfo ret = null;
		for (PackageInfo packageInfo : packages) {
			String tmp = packageInfo.packageName;
			if (tmp.equals(s)) {
				ret = packageInfo;
				break;
			}
		}
		return ret;
	}


	private void initUI() {
		mListView = findViewById(R.id.listView);
		mAdapter = new RecycleAdapter(RecycleActivity.this);
		mList = new ArrayList<>();
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onClickListener(View parentV, View v, final Integer position, Object values) {
		// A position outside mList is ignored. Any id other than delete and image, which here
		// means restore, leads to restore.
		if (position < mList.size()) {
			if (v.getId() == R.id.delete) {
				cleanDelete(position);
			} else if (v.getId() == R.id.image) {
				Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
				RecycleBean recycleBean = mList.get(position);
				ArrayList<String> strings = new ArrayList<>();
				// The gallery gets the trash copy as a one-item list of file URIs, opened at index
				// 0, so it shows only this image.
				strings.add("file://" + recycleBean.getNewPath());
				intent.putStringArrayListExtra("images", strings);
				intent.putExtra("position", 0);
				intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
				intent.putExtra("HIDE_DELTE", true);
				intent.putExtra("EXTRA_CAN_SHARE", 0);
				startActivity(intent);
			} else {
				restore(position);
			}

		}


	}


	private void cleanDelete(final int position) {
		// The row is taken at click time and later removed as itself: another removal in between
		// shifts the positions.
		final RecycleBean recycleBean = mList.get(position);
		Observable.create(new Observable.OnSubscribe<Void>() {
			@Override
			public void call(Subscriber<? super Void> subscriber) {
				// The file is deleted before its record, which is matched by _newPath. The row
				// leaves mList only after both steps return, on the main thread.
				File file = new File(recycleBean.getNewPath());
				file.delete();
				CacheDatabase.getLiteOrm().delete(WhereBuilder.create(DeleteImgRecord.class)
						.equals("_newPath", recycleBean.getNewPath()));
				subscriber.onNext(null);
			}
		})
				.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						mList.remove(recycleBean);
						mAdapter.notifyDataSetChanged();
						if (mList.size() == 0) {
							showEmptyTip();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Reached only if the work throws, since neither the file deletion nor the
						// database result is checked.
						Toasty.error(RecycleActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Copies the file back before dropping the record and the trash copy. Both copies exist
	 * briefly, and a failed copy keeps the record and the trash copy. In RxJava the order of
	 * observeOn and subscribeOn does not matter here: the work still runs on the pool thread.
	 */
	private void restore(final int position) {
		// Taken at click time and removed as itself, as in cleanDelete.
		final RecycleBean bean = mList.get(position);
		Observable.create(new Observable.OnSubscribe<Integer>() {
			@Override
			public void call(Subscriber<? super Integer> subscriber) {
				WLog.d(TAG, bean.getNewPath() + "   " + bean.getOldPath());
				// copyFile reports failure by returning false. The IOException then carries the
				// destination path and leads to the error toast below, with the row left in mList.
				if (!FileUtils.copyFile(bean.getNewPath(), bean.getOldPath())) {
					subscriber.onError(new IOException(bean.getOldPath()));
					return;
				}
				CacheDatabase.getLiteOrm().delete(WhereBuilder.create(DeleteImgRecord.class)
						.equals("_newPath", bean.getNewPath()));
				File file = new File(bean.getNewPath());
				file.delete();
				subscriber.onNext(position);
			}
		})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						mList.remove(bean);
						mAdapter.notifyDataSetChanged();
						if (mList.size() == 0) {
							showEmptyTip();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Toasty.error(RecycleActivity.this, "恢复失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
