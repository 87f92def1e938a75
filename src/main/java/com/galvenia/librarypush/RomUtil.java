package com.galvenia.librarypush;

import android.os.Build;

/**
 * The push library's name for the ROM checks, which librarycommonui's RomUtil already makes
 * (isEmui, isMiui, isOppo, ... are inherited from it); this adds only the ROM's name for logs.
 */
public class RomUtil extends com.galvenia.librarycommonui.utils.RomUtil {

    /**
     * "EMUI", "MIUI", "OPPO" or "VIVO" on those systems, else the phone's manufacturer.
     */
    public static String getName() {
        if (isEmui()) {
            return "EMUI";
        } else if (isMiui()) {
            return "MIUI";
        } else if (isOppo()) {
            return "OPPO";
        } else if (isVivo()) {
            return "VIVO";
        }
        return Build.MANUFACTURER;
    }
}
