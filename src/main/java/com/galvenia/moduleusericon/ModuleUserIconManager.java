/*
 * Holds the module's shared icon service and config as static fields; initModele creates the
 * service once, and setUserIconConfig supplies the config that avatar lookups and loaders read.
 */
package com.galvenia.moduleusericon;

import android.content.Context;

import com.galvenia.libraryimageloader.LibraryImageLoaderManager;

public class ModuleUserIconManager {

    private static boolean isInit = false;

    public static void initModele(Context context) {
        // Later calls return here, so the image library is initialised and the service created
        // once.
        if (isInit) {
            return;
        }
        isInit = true;

        LibraryImageLoaderManager.initLibrary();
        userIconService = new UserIconServiceImpl();
    }

    public static IUserIconService userIconService;

    public static UserIconConfig userIconConfig;
    public static void setUserIconConfig(UserIconConfig config ){
        userIconConfig=config;
    }

}
