package com.talnovex.CleanSpirit.module.fileBrowse.view;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.utils.DeleteFolderUtils;

import java.util.ArrayList;

/**
 * 功能:文件浏览页面, 所有回调都在主线程
 */
public interface IView {
    /**
     * 开始删除, totalNum为要删除的路径数
     */
    void beginClean(int totalNum);

    /**
     * 删完一个路径: cleanNum为已处理数, deleteMode为DELETE_ANY时整个路径已删除, 否则只删了一部分, size为删掉的字节数
     */
    void cleaningNum(int cleanNum, int totalNum, String path, DeleteFolderUtils.DeleteMode deleteMode, long size);

    /**
     * 删除结束, cleanSize为一共删掉的字节数
     */
    void cleanOver(long cleanSize);

    /**
     * 用户停止了删除
     */
    void onStopClean();

    /**
     * 文件夹内容已列出, size为该文件夹大小(字节)
     */
    void onScanFolderOver(ArrayList<FolderModel> folderList, long size);
}
