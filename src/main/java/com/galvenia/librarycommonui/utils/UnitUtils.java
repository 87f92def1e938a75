/*
 * Formats a byte count as a readable size, dividing by powers of 1024 and pairing the result with
 * its unit label.
 */
package com.galvenia.librarycommonui.utils;

import java.text.DecimalFormat;

public class UnitUtils {

    public static String byteFormat(long bytes) {
        if (bytes <= 0){
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The exponent is the floor of log base 1024, so 1536 gives 1 and formats as "1.5 KB".
        int i = (int)(Math.log10(bytes) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(bytes / Math.pow(1024, i)) + " " + units[i];
    }
}
