/*
 * Declares three navigations starting from an Activity; an implementation is registered through
 * UIRouterManager.
 */
package com.galvenia.librarycommonui.uirouter;

import android.app.Activity;

public interface IAppLockViewTransferService {

    void transferToAppLockView(Activity from);

    void transferToGestureViewForMainCheck(Activity from);

    void transferToGestureViewForSet(Activity from);

}
