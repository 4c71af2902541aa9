package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

/**
 * 功能:一个列表的文件夹大小全部计算完成
 */
public class CalculateFolderOverEvent {
}
