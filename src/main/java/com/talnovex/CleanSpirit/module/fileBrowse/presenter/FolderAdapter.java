/*
 * Binds FolderModel rows into the file-browse list: icon by type, file name, size text, a bar
 * showing the row's share of the parent folder, a whitelist tag, and either the multi-select
 * checkbox or the normal-mode control. The static helpers also refresh a single row when its size
 * arrives, so the row need not be rebound. MoveFolderAdapter reuses getSizeText and getIconRes.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;

/**
 * 功能:文件浏览列表。每行显示大小和占上级文件夹的比例, 是否在清理白名单; 选择模式下显示勾选框
 */
public class FolderAdapter extends BaseListAdapter<FolderModel> {
    private final Context mContext;
    private long mParentSize = -1;  //上级文件夹大小,字节
    private int mChooseMode = 0;    //0 正常, 1 多选

    public FolderAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Call before binding; zero or below, including the initial -1, hides every row's share bar.
     */
    public void setParentFolder(long parentSize) {
        mParentSize = parentSize;
    }

    public void setChooseMode(int mode) {
        mChooseMode = mode;
    }

    public int getChcooseMode() {
        return mChooseMode;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_browse_item, parent, false);
        }
        FolderModel model = mList.get(position);
        ImageView icon = ViewHolder.get(convertView, R.id.icon);
        icon.setImageResource(getIconRes(model.getType()));
        TextView name = ViewHolder.get(convertView, R.id.name);
        name.setText(new File(model.getPath()).getName());
        // The parent size is stored on the row view as a tag, so the static updateListItemUI can
        // compute the share later from the view alone; it must be set before that call.
        convertView.setTag(R.id.size_bar, mParentSize);
        updateListItemUI(convertView, model, mContext);

        TextView whiteTag = ViewHolder.get(convertView, R.id.white_tag);
        // Runs a database count on every bind, on the binding thread; any whitelist row whose path
        // equals this row's path shows the tag.
        boolean isWhite = CacheDatabase.getLiteOrm().queryCount(QueryBuilder.create(WhiteCleanBean.class).where("_path = ?", model.getPath())) > 0;
        whiteTag.setVisibility(isWhite ? View.VISIBLE : View.GONE);

        CheckBox check = ViewHolder.get(convertView, R.id.more_check);
        // Mode 1 shows the checkbox and hides the other control; any other value does the reverse.
        check.setVisibility(mChooseMode == 1 ? View.VISIBLE : View.GONE);
        check.setChecked(model.isCheck());
        View more = ViewHolder.get(convertView, R.id.checkbox);
        more.setVisibility(mChooseMode == 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * 大小算好后刷新一行: 大小(文件夹还有含有的文件种类)和占上级文件夹的比例
     */
    public static void updateListItemUI(View view, FolderModel model, Context context) {
        TextView sizeText = ViewHolder.get(view, R.id.time);
        sizeText.setText(getSizeText(model, context));
        ProgressBar bar = ViewHolder.get(view, R.id.size_bar);
        Object parentSize = view.getTag(R.id.size_bar);
        // Only a positive Long tag shows the bar; a missing tag or the default -1 hides it.
        if (parentSize instanceof Long && (Long) parentSize > 0) {
            bar.setVisibility(View.VISIBLE);
            // The percent is computed in long arithmetic before narrowing and capped at 100, e.g.
            // 300 of 1200 bytes gives 25, and a row larger than the parent still shows 100.
            bar.setProgress((int) Math.min(100, model.getSize() * 100 / (Long) parentSize));
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * 例如 "1.5 MB（包含图片、视频)"
     */
    public static String getSizeText(FolderModel model, Context context) {
        String size = Formatter.formatFileSize(context, model.getSize());
        // Only folders get the content list; files show the formatted size alone.
        if (model.getType() == FileType.FOLDER) {
            int containType = model.getContainType();
            StringBuilder contain = new StringBuilder();
            // Each bit set in containType appends its label in a fixed order: image, video, music,
            // document.
            if ((SDCardUtils.IMAGE & containType) > 0) {
                contain.append(context.getString(R.string.image2));
            }
            if ((SDCardUtils.VIDEO & containType) > 0) {
                contain.append(context.getString(R.string.video2));
            }
            if ((SDCardUtils.MUSIC & containType) > 0) {
                contain.append(context.getString(R.string.music2));
            }
            if ((SDCardUtils.DOC & containType) > 0) {
                contain.append(context.getString(R.string.doc2));
            }
            if (contain.length() > 0) {
                // substring(1) drops the first character of the joined labels before the text is
                // closed with ')'; with no bits set, only the formatted size is returned.
                size = size + context.getString(R.string.contain) + contain.substring(1) + ")";
            }
        }
        return size;
    }

    /**
     * 文件类型的图标
     */
    public static int getIconRes(FileType type) {
        switch (type) {
            case FOLDER:
                return R.mipmap.ic_folder;
            case IMAGE:
                return R.mipmap.ic_image_cache;
            case VIDEO:
                return R.mipmap.ic_video_cache;
            case MUSIC:
                return R.mipmap.ic_music_cache;
            case WORD:
            // Word and spreadsheet share one icon; any type without a case, such as OTHER, gets
            // the unknown icon.
            case XLS:
                return R.mipmap.doc_icon;
            case PDF:
                return R.mipmap.pdf_icon;
            case PPT:
                return R.mipmap.ppt_icon;
            case TXT:
                return R.mipmap.ic_txt;
            case APK:
                return R.mipmap.ic_apk;
            default:
                return R.mipmap.ic_unknow;
        }
    }
}
