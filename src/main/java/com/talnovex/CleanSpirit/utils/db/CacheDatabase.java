/*
 * Lazily opens one LiteOrm database named clean_spirit.db and hands the same instance to every
 * caller.
 */
package com.talnovex.CleanSpirit.utils.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;

/**
 * 功能:应用唯一的数据库（扫描结果、白名单、回收站记录等都存在这里）
 */
public class CacheDatabase {
    private static final String DB_NAME = "clean_spirit.db";
    private static LiteOrm mLiteOrm;
    private static Context mContext;

    /**
     * 功能:取得应用的 LiteOrm，第一次调用时打开数据库文件（每个 Application 一个）
     */
    public static synchronized LiteOrm getLiteOrm() {
        Context context = WeChatCacheApplication.getContext();
        // The instance is rebuilt whenever the application context differs from the one it was
        // opened with. synchronized stops two threads from opening it at the same time.
        if (mLiteOrm == null || mContext != context) {
            mLiteOrm = LiteOrm.newSingleInstance(context, DB_NAME);
            mContext = context;
        }
        return mLiteOrm;
    }
}
