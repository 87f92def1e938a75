/*
 * Performs the file picker module's one-time setup. It initialises the common UI library, creates
 * the shared FilePickerTransferService, registers that service with the UI router, and then
 * initialises the security engine library.
 */
package com.galvenia.filepicker;

import android.content.Context;

import com.galvenia.filepicker.service.FilePickerTransferService;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;

public class ModuleFilePickerManager {
    private static boolean isInit;
    public static FilePickerTransferService filePickerTransferService;

    public static void initModele(Context context) {
        // The static flag turns every later call into a no-op. It is set before the work runs, so
        // a step that throws is not retried on a later call.
        if (!isInit) {
            isInit = true;
            LibraryCommonUIManager.initLibrary(context);
            ModuleFilePickerManager.filePickerTransferService = new FilePickerTransferService();
            UIRouterManager.registerFilePickerTransferService(filePickerTransferService);
            LibrarySecurityEngineManager.initLibrary(context);
        }
    }
}
