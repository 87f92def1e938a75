/*
 * Turns each XLog entry into one line, "yyyy-MM-dd HH:mm:ss|short level|tag|message". The time is
 * taken when flatten runs, not from the entry itself.
 */
package com.galvenia.librarycommon.logs;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFlattener implements Flattener {
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        return simpleDateFormat.format(new Date()) + "|"
                + LogLevel.getShortLevelName(logLevel)
                + "|" + tag
                + "|" + message;
    }
}
