/*
 * Binds FolderModel rows for the copy-to-folder list. It reuses FolderAdapter's icon and size text
 * but has no share bar, whitelist tag or checkbox; only the add button depends on the mode.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;

/**
 * 功能:复制到文件夹页面的列表, 每行有加入清理白名单按钮(选择模式下隐藏)
 */
public class MoveFolderAdapter extends BaseListAdapter<FolderModel> {
    private final Context mContext;
    /**
     * 1 hides each row's add button; any other value shows it.
     */
    private int mChooseMode = 0;

    public MoveFolderAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setChooseMode(int mode) {
        mChooseMode = mode;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.move_folder_item, parent, false);
        }
        FolderModel model = mList.get(position);
        ImageView icon = ViewHolder.get(convertView, R.id.icon);
        icon.setImageResource(FolderAdapter.getIconRes(model.getType()));
        TextView name = ViewHolder.get(convertView, R.id.name);
        name.setText(new File(model.getPath()).getName());
        updateListItemUI(convertView, model, mContext);
        View add = ViewHolder.get(convertView, R.id.add_btn);
        add.setVisibility(mChooseMode == 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * 大小算好后刷新一行
     */
    public static void updateListItemUI(View view, FolderModel model, Context context) {
        // Only the size text is refreshed, so this works on any row view holding R.id.time once
        // that row's size has been computed.
        TextView sizeText = ViewHolder.get(view, R.id.time);
        sizeText.setText(FolderAdapter.getSizeText(model, context));
    }
}
