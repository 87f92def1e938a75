/*
 * Names the XLog file "yyyy-MM-dd-HH-mm-ss_pid_LogFinal.txt" from the current clock and process
 * id, ignoring both arguments. Because isFileNameChangeable returns false, XLog keeps its first
 * name.
 */
package com.galvenia.librarycommon.logs;

import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogNameGenerator implements FileNameGenerator {

    @Override
    public boolean isFileNameChangeable() {
        return false;
    }

    @Override
    public String generateFileName(int logLevel, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(calendar.getTime());
        int pid = android.os.Process.myPid();
        return time + "_" + pid + "_LogFinal.txt";
    }
}
