/*
 * ARouter provider contract for binding a service and setting a package name.
 */
package com.galvenia.librarycommon.router.imp;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface MarketRouterService extends IProvider {
    void bindService();
    void setBoxPackageName(String pName);
}
