/*
 * Sets up the file-explorer module once per process. Later calls do nothing. The first call
 * initializes the common UI library, creates the transfer service, registers it with the UI
 * router, and then initializes the security engine library.
 */
package com.galvenia.modulefileexplorer;

import android.content.Context;

import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulefileexplorer.service.FileExplorerTransferService;

public class ModuleFileExplorerManager {

    /**
     * This flag is set before any setup work, so a second call returns at once and never builds a
     * second transfer service.
     */
    private static boolean isInit = false;

    public static FileExplorerTransferService fileExplorerTransferService;

    //初始化module
    public static void initModele(Context context) {
        if (!isInit) {
            isInit = true;
            LibraryCommonUIManager.initLibrary(context);
            //传输服务实例化
            fileExplorerTransferService = new FileExplorerTransferService();

            // 注册
            UIRouterManager.registerFileExplorerViewTransferService(fileExplorerTransferService);

            LibrarySecurityEngineManager.initLibrary(context);
        }
    }

}
