/*
 * Shares one lazily created ThreadPoolUtils, built with 1 and CORE_SIZE, across the app through
 * double-checked locking; execute and shutdown forward to it.
 */
package com.galvenia.librarycommon.utils;

/***
 * 单例线程池
 */

public class CachedThreadPoolUtils {
	private ThreadPoolUtils threadPoolUtils;

	private static final int CORE_SIZE = 8;
	private static volatile CachedThreadPoolUtils instance;

	public static CachedThreadPoolUtils getInstance() {
		if (instance == null) {
			synchronized (CachedThreadPoolUtils.class) {
				if (instance == null) {
					instance = new CachedThreadPoolUtils();
				}
			}
		}
		return instance;
	}

	private CachedThreadPoolUtils() {
		threadPoolUtils = new ThreadPoolUtils(1, CORE_SIZE);

	}

	public void execute(Runnable runnable) {
		threadPoolUtils.execute(runnable);
	}

	public void shutdown() {
		// The singleton is not reset, so getInstance keeps returning this same wrapper and pool
		// after shutDown.
		threadPoolUtils.shutDown();
	}

}
