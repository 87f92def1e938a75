package com.galvenia.moduleapplock.service;

import android.app.Activity;

/**
 * 该接口用于是否忽略不需要检查的Activity
 */
public interface IAppLockInterceptor {


    /**
     * 该方法主要用于判断方法是否忽略不需要拦截的Activity
     * @param activity
     * @return true ：返回的为true为忽略拦截 ,false :返回为false不忽略，拦截
     */
	boolean shouldNoCheck(Activity activity);
	
}
