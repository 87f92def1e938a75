/*
 * A process-wide registry that maps names to RxTimer instances and creates a timer the first time
 * a name is requested. Callers that use the same name share one RxTimer, so with the default
 * clearing they cancel each other's timers.
 */
package com.galvenia.librarycommon.utils;

import java.util.HashMap;

public class RxTimerManager {

    private static volatile RxTimerManager mInstance;

    private RxTimerManager() {

    }

    public static RxTimerManager getInstance() {
        if (mInstance == null) {
            synchronized (RxTimerManager.class) {
                if (mInstance == null) {
                    mInstance = new RxTimerManager();
                }
            }
        }

        return mInstance;
    }

    private HashMap<String, RxTimer> apis = new HashMap<>();


    public RxTimer getRxTimer(String name) {
        // A null name is a valid HashMap key and gets a timer of its own.
        if(!apis.containsKey(name)){
            RxTimer rxTimer = new RxTimer();
            apis.put(name, rxTimer);
        }
        return apis.get(name);
    }


}
