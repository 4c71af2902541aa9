/*
 * Shows documents grouped by kind. Each header names the kind and its child count, and each child
 * row shows the file name, size, modification time and an optional check box. The two constructor
 * lists are matched by index, so section i takes its kind from entry i of groupList and its files
 * from list i of childList. Both lists are held by reference, not copied.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.model.bean.OtherData;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能:文档列表，按种类分组(组名是种类和个数)，子项是文件名、大小和修改时间；多选时显示勾选框
 */
public class OtherListViewAdapter extends BaseSectionAdapter {
    /**
     * Each entry is a FileType ordinal and decides both the header label and the row icon of its
     * section.
     */
    private ArrayList<Integer> mGroupList;
    /**
     * Must hold at least as many inner lists as groupList has entries, because getSectionCount is
     * taken from groupList alone.
     */
    private ArrayList<ArrayList<OtherData>> mChildList;
    private boolean mSelectStatus = false;

    /**
     * @param groupList 组的种类(FileType 的序号)
     * @param childList 每组的文档
     */
    public OtherListViewAdapter(Context context, ArrayList<Integer> groupList, ArrayList<ArrayList<OtherData>> childList) {
        super(context);
        mGroupList = groupList;
        mChildList = childList;
    }

    /**
     * Only stores the flag. Visible rows show or hide their check boxes after the next
     * notifyDataSetChanged.
     */
    public void setSelectStatus(boolean selectStatus) {
        mSelectStatus = selectStatus;
    }

    @Override
    public int getSectionCount() {
        return mGroupList.size();
    }

    @Override
    public int getCountForSection(int section) {
        return mChildList.get(section).size();
    }

    @Override
    public Object getChild(int section, int position) {
        return mChildList.get(section).get(position);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.other_header, parent, false);
        }
        TextView name = ViewHolder.get(convertView, R.id.other_group_name);
        // An ordinal outside the FileType range throws ArrayIndexOutOfBoundsException.
        FileType type = FileType.values()[mGroupList.get(section)];
        // The count shown is the current size of this section's list, read again on every bind.
        name.setText(String.format(mContext.getString(R.string.other_group_num),
                mContext.getString(getKindName(type)), getCountForSection(section)));
        return convertView;
    }

    @Override
    public View getChildView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.other_item, parent, false);
        }
        OtherData data = mChildList.get(section).get(position);
        // Size and time are read from disk on each bind. A file that no longer exists reports
        // length 0 and time 0.
        File file = new File(data.path);
        FileType type = FileType.values()[mGroupList.get(section)];

        ImageView icon = ViewHolder.get(convertView, R.id.other_icon);
        TextView name = ViewHolder.get(convertView, R.id.other_name);
        TextView info = ViewHolder.get(convertView, R.id.other_info);
        CheckBox selectCover = ViewHolder.get(convertView, R.id.other_select_cover);

        icon.setImageResource(getKindIcon(type));
        name.setText(file.getName());
        info.setText(Formatter.formatFileSize(mContext, file.length()) + "  "
                + DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
        // Both branches set visibility, so a recycled row never keeps the state of its previous
        // item.
        selectCover.setVisibility(mSelectStatus ? View.VISIBLE : View.GONE);
        // The check state comes from the data item; the box itself keeps nothing across rebinds.
        selectCover.setChecked(data.isSelect());
        return convertView;
    }

    /**
     * Maps a kind to its label resource; kinds without their own case use the generic label.
     */
    private static int getKindName(FileType type) {
        switch (type) {
            case WORD:
                return R.string.other_kind_word;
            case XLS:
                return R.string.other_kind_excel;
            case PPT:
                return R.string.other_kind_ppt;
            case PDF:
                return R.string.other_kind_pdf;
            case TXT:
                return R.string.other_kind_txt;
            default:
                return R.string.other_kind_other;
        }
    }

    /**
     * Kinds without their own case, XLS among them, get the generic icon.
     */
    private static int getKindIcon(FileType type) {
        switch (type) {
            case WORD:
                return R.mipmap.doc_icon;
            case PPT:
                return R.mipmap.ppt_icon;
            case PDF:
                return R.mipmap.pdf_icon;
            case TXT:
                return R.mipmap.ic_txt;
            default:
                return R.mipmap.ic_unknow;
        }
    }
}
