/*
 * Lazily creates one shared wrapper around ThreadPoolUtils(1, 8) and forwards execute and shutdown
 * to it. The volatile field with a double-checked lock ensures the instance is built only once
 * across threads.
 */
package com.galvenia.librarycommon.utils;

public class RoomMemberThreadPoolUtils {


    private static final int CORE_SIZE = 8;

    private static volatile RoomMemberThreadPoolUtils instance;

    private ThreadPoolUtils threadPoolUtils;

    private RoomMemberThreadPoolUtils() {
        threadPoolUtils = new ThreadPoolUtils(1, CORE_SIZE);
    }

    public static RoomMemberThreadPoolUtils getInstance() {
        if (instance == null) {
            synchronized (RoomMemberThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new RoomMemberThreadPoolUtils();
                }
            }
        }
        return instance;
    }


    public void execute(Runnable runnable) {
        threadPoolUtils.execute(runnable);
    }

    /**
     * The singleton is kept after shutdown, so later execute calls still go to the same wrapper.
     */
    public void shutdown(){
        threadPoolUtils.shutDown();
    }

}
