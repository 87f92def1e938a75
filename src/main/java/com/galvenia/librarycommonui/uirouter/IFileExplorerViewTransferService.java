/*
 * Declares three navigations from an Activity, registered through UIRouterManager.
 */
package com.galvenia.librarycommonui.uirouter;

import android.app.Activity;

public interface IFileExplorerViewTransferService {

    void openMultiSelect(Activity from);

    void openSingleSelect(Activity from);

    void openEncryptView(Activity from);

}
