/*
 * Fills add_clean_white_item rows from the FolderModel entries in the base class's mList. bindView
 * sets the icon through showIcon, builds the display name, and reuses the file browser's size
 * text. It then asks the database whether the path is already whitelisted and labels the button to
 * match.
 */
package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.utils.DensityUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;

import static com.talnovex.CleanSpirit.module.fileBrowse.presenter.FolderAdapter.getIconRes;
import static com.talnovex.CleanSpirit.module.fileBrowse.presenter.FolderAdapter.getSizeText;

/**
 * 功能:添加清理白名单页面的文件列表适配器。每行显示图标(图片显示缩略图)、名字（有所属应用时加上应用名）、
 * 大小和包含的文件种类(与文件浏览相同)，以及“加入白名单”按钮（已在白名单里的显示“已加入”）。
 */
public class FolderAdapter extends BaseListAdapter<FolderModel> {

    /**
     * Needed for Picasso, for dp conversion and for the size text.
     */
    private Context mContext;

    public FolderAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_clean_white_item, null);
        }
        FolderModel model = mList.get(position);

        showIcon((ImageView) ViewHolder.get(convertView, R.id.icon), model);

        // Only the last path segment is shown; for example, a path ending in /tencent with app
        // name X reads as tencent followed by X in parentheses.
        String name = new File(model.getPath()).getName();
        if (!model.getAppName().isEmpty()) {
            name = name + "（" + model.getAppName() + ")";
        }
        ((TextView) ViewHolder.get(convertView, R.id.name)).setText(name);
        ((TextView) ViewHolder.get(convertView, R.id.time)).setText(getSizeText(model, mContext));

        // 已加入的路径仍可再点，每点一次保存一条
        boolean added = CacheDatabase.getLiteOrm().queryCount(new QueryBuilder<WhiteCleanBean>(WhiteCleanBean.class)
                .where("_path = ?", model.getPath())) > 0;
        ((Button) ViewHolder.get(convertView, R.id.add_btn))
                .setText(added ? R.string.added_to_whitelist : R.string.add_to_whitelist);
        return convertView;
    }

    private void showIcon(ImageView icon, FolderModel model) {
        // 复用的行可能还有未完成的图片加载
        Picasso.with(mContext).cancelRequest(icon);
        // Images get a 60dp square, center-cropped thumbnail loaded from the file, falling back to
        // the image icon on error; other types use the shared type icon.
        if (model.getType() == FileType.IMAGE) {
            Picasso.with(mContext)
                    .load("file://" + model.getPath())
                    .error(R.mipmap.ic_image_cache)
                    .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                    .centerCrop()
                    .into(icon);
        } else {
            icon.setImageResource(getIconRes(model.getType()));
        }
    }
}
