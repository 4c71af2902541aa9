/*
 * Binds each SearchBean to a row showing a type icon, the file name, its size and modified time,
 * and the parent folder path. setChooseMode switches every row between showing a checkbox and
 * showing the other action view, and the change appears as rows are next bound.
 */
package com.talnovex.CleanSpirit.module.search.prenster;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.presenter.FolderAdapter;
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;

/**
 * 功能:搜索结果列表, 每行显示名字、大小、修改时间和路径; 选择模式下显示勾选框
 */
public class SearchAdapter extends BaseListAdapter<SearchBean> {
    private final Context mContext;
    /**
     * Only 1 counts as multi-select; any other value binds rows in normal mode.
     */
    private int mChooseMode = 0;  //0 正常, 1 多选

    public SearchAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setChooseMode(int mode) {
        mChooseMode = mode;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_item, parent, false);
        }
        SearchBean bean = mList.get(position);
        File file = bean.getFile();
        ImageView icon = ViewHolder.get(convertView, R.id.icon);
        // The icon comes from the file type FileUtils reports, mapped to a drawable by
        // FolderAdapter.getIconRes.
        icon.setImageResource(FolderAdapter.getIconRes(FileUtils.getFileType(file)));
        TextView name = ViewHolder.get(convertView, R.id.name);
        name.setText(file.getName());
        TextView info = ViewHolder.get(convertView, R.id.time);
        // Directories show no size; files get the formatted size plus two spaces before the
        // timestamp, which uses a 24-hour year-month-day hour:minute pattern.
        String size = file.isDirectory() ? "" : Formatter.formatFileSize(mContext, file.length()) + "  ";
        info.setText(size + DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
        TextView path = ViewHolder.get(convertView, R.id.path);
        path.setText(file.getParent());

        CheckBox check = ViewHolder.get(convertView, R.id.more_check);
        // The checkbox and the view with id checkbox are shown in opposite states, so exactly one
        // of them is visible per row. The checked state comes from the bean, so a recycled row
        // does not keep another item's check.
        check.setVisibility(mChooseMode == 1 ? View.VISIBLE : View.GONE);
        check.setChecked(bean.isCheck());
        View more = ViewHolder.get(convertView, R.id.checkbox);
        more.setVisibility(mChooseMode == 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
