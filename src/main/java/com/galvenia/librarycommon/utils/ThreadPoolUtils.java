package com.galvenia.librarycommon.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A thread pool of one of three kinds.
 */
public class ThreadPoolUtils {
    private static final int FIXED_THREAD = 0;
    private static final int CACHED_THREAD = 1;
    private static final int SINGLE_THREAD = 2;

    private final ExecutorService exec;

    /**
     * @param type         FIXED_THREAD (corePoolSize threads), CACHED_THREAD (threads made as
     *                     needed, corePoolSize unused) or SINGLE_THREAD
     * @param corePoolSize thread count of a fixed pool
     */
    public ThreadPoolUtils(int type, int corePoolSize) {
        switch (type) {
            case FIXED_THREAD:
                exec = Executors.newFixedThreadPool(corePoolSize);
                break;
            case SINGLE_THREAD:
                exec = Executors.newSingleThreadExecutor();
                break;
            case CACHED_THREAD:
            default:
                exec = Executors.newCachedThreadPool();
                break;
        }
    }

    public void execute(Runnable command) {
        exec.execute(command);
    }

    /**
     * Running tasks finish; nothing new is accepted.
     */
    public void shutDown() {
        exec.shutdown();
    }
}
