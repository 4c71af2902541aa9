/*
 * Holds one shared fixed-size thread pool for background work, sized at twice the processor count
 * but never below four threads. For example, 8 processors give 16 threads and 1 processor gives 4;
 * tasks beyond that wait in the pool's queue.
 */
package com.talnovex.CleanSpirit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能:后台线程池，几个线程可以同时工作（如复制时另一个线程更新进度）
 */
public class ThreadPoolUtils {
    private static final int THREAD_NUM = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);
    private static final ExecutorService mThreadPool = Executors.newFixedThreadPool(THREAD_NUM);

    public static ExecutorService getThread() {
        return mThreadPool;
    }
}
