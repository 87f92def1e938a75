/*
 * Keeps app-wide UI settings in static fields: a one-time library start-up that marks the app as
 * running normally, and a text size level that maps to scale factors. Screens read isAppNormal
 * after start-up to decide whether to send the user back to the splash screen. getHeightFactor
 * uses the stored level, while getTextSizeFactor maps whatever level it is given.
 */
package com.galvenia.librarycommonui;

import android.content.Context;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.libraryimageloader.LibraryImageLoaderManager;

public class LibraryCommonUIManager {

    /**
     * 软件是否正常
     */
    public static boolean isAppNormal = false;
    private static boolean isInit = false;

    public static void initLibrary(Context context) {
        if (!isInit) {
            // The guard is set before the two library calls, so if either one throws, isAppNormal
            // stays false and later calls do not retry.
            isInit = true;
            LibraryCommonManager.initLibrary(context);
            LibraryImageLoaderManager.initLibrary();
            isAppNormal = true;
        }
    }

    public static final int TEXT_SIZE_LEVEL_0 = 0;
    public static final int TEXT_SIZE_LEVEL_1 = 1;
    public static final int TEXT_SIZE_LEVEL_2 = 2;
    public static final int TEXT_SIZE_LEVEL_3 = 3;
    public static final int TEXT_SIZE_LEVEL_4 = 4;

    /**
     * Starts at 0, so getHeightFactor returns 0.95 until a level is set.
     */
    public static int textSizeLevel;

    public static void setTextSizeLevel(int textSizeLevel) {
        LibraryCommonUIManager.textSizeLevel = textSizeLevel;
    }

    public static float getHeightFactor() {
        switch (textSizeLevel) {
            case TEXT_SIZE_LEVEL_0:
                return 0.95f;
            case TEXT_SIZE_LEVEL_1:
                return 1.0f;
            case TEXT_SIZE_LEVEL_2:
                return 1.15f;
            case TEXT_SIZE_LEVEL_3:
                return 1.25f;
            case TEXT_SIZE_LEVEL_4:
                return 1.3f;
            default:
                return 1f;
        }
    }

    /**
     * For level 2 this gives 1.2, while getHeightFactor gives 1.15; a level outside 0 to 4, such
     * as 7, gives 1.
     */
    public static float getTextSizeFactor(int level) {
        switch (level) {
            case TEXT_SIZE_LEVEL_0:
                return 0.9f;
            case TEXT_SIZE_LEVEL_1:
                return 1f;
            case TEXT_SIZE_LEVEL_2:
                return 1.2f;
            case TEXT_SIZE_LEVEL_3:
                return 1.4f;
            case TEXT_SIZE_LEVEL_4:
                return 1.5f;
            default:
                return 1f;
        }
    }
}
