package com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.presenter;

import android.content.Context;
import android.text.format.Formatter;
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
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.io.File;

/**
 * 功能:添加清理白名单页面的文件列表适配器。每行显示图标、名字（有所属应用时加上应用名）、
 * 大小和包含的文件种类，以及“加入白名单”按钮（已在白名单里的显示“已加入”）。
 */
public class FolderAdapter extends BaseListAdapter<FolderModel> {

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

        String name = new File(model.getPath()).getName();
        if (!model.getAppName().isEmpty()) {
            name = name + "（" + model.getAppName() + ")";
        }
        ((TextView) ViewHolder.get(convertView, R.id.name)).setText(name);
        ((TextView) ViewHolder.get(convertView, R.id.time)).setText(getSizeText(model));

        // 已加入的路径仍可再点，每点一次保存一条
        boolean added = CacheDatabase.getLiteOrm().queryCount(new QueryBuilder<WhiteCleanBean>(WhiteCleanBean.class)
                .where("_path = ?", model.getPath())) > 0;
        ((Button) ViewHolder.get(convertView, R.id.add_btn))
                .setText(added ? R.string.added_to_whitelist : R.string.add_to_whitelist);
        return convertView;
    }

    /**
     * 与AddCleanWhiteActivity收到FolderSizeEvent时写入的文字相同；文件夹大小未算出（小于0）时显示“计算中”。
     */
    private String getSizeText(FolderModel model) {
        if (model.getSize() < 0) {
            return mContext.getString(R.string.computing);
        }
        String size = Formatter.formatFileSize(mContext, model.getSize());
        if (model.getType() != FileType.FOLDER) {
            return size;
        }
        byte containType = (byte) model.getContainType();
        StringBuilder contain = new StringBuilder();
        if ((SDCardUtils.IMAGE & containType) > 0) {
            contain.append(mContext.getString(R.string.image2));
        }
        if ((SDCardUtils.VIDEO & containType) > 0) {
            contain.append(mContext.getString(R.string.video2));
        }
        if ((SDCardUtils.MUSIC & containType) > 0) {
            contain.append(mContext.getString(R.string.music2));
        }
        if ((SDCardUtils.DOC & containType) > 0) {
            contain.append(mContext.getString(R.string.doc2));
        }
        if (contain.length() > 0) {
            size = size + mContext.getString(R.string.contain) + contain.substring(1) + ")";
        }
        return size;
    }

    private void showIcon(ImageView icon, FolderModel model) {
        // 复用的行可能还有未完成的图片加载
        Picasso.with(mContext).cancelRequest(icon);
        switch (model.getType()) {
            case FOLDER:
                icon.setImageResource(R.mipmap.ic_folder);
                break;
            case IMAGE:
                Picasso.with(mContext)
                        .load("file://" + model.getPath())
                        .error(R.mipmap.ic_image_cache)
                        .resize(DensityUtils.dp2px(mContext, 60), DensityUtils.dp2px(mContext, 60))
                        .centerCrop()
                        .into(icon);
                break;
            case VIDEO:
                icon.setImageResource(R.mipmap.ic_video_cache);
                break;
            case MUSIC:
                icon.setImageResource(R.mipmap.ic_music_cache);
                break;
            case WORD:
                icon.setImageResource(R.mipmap.doc_icon);
                break;
            case PPT:
                icon.setImageResource(R.mipmap.ppt_icon);
                break;
            case PDF:
                icon.setImageResource(R.mipmap.pdf_icon);
                break;
            case TXT:
                icon.setImageResource(R.mipmap.ic_txt);
                break;
            case APK:
                icon.setImageResource(R.mipmap.ic_apk);
                break;
            default:
                icon.setImageResource(R.mipmap.ic_unknow);
                break;
        }
    }
}
