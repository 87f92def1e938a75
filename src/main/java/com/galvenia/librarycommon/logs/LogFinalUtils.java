/*
 * Sets up XLog to write entries formatted by LogFlattener into a file named by LogNameGenerator,
 * with no backups, and offers tagged logging helpers on top of it. Until init has run, isInit is
 * false and the XLog helpers return without output.
 */
package com.galvenia.librarycommon.logs;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;

public class LogFinalUtils {
    private static boolean isInit = false;
    /**
     * XLog skips entries below the given level, so debug mode (2) records more than the non-debug
     * setting (7).
     */
    public static void init(boolean isDebugLibraryCommon, String filePath) {
        // 以后有多个Printer的时候，可能不能单独的在这里针对某一个Printer做限制了
        XLog.init(
                new LogConfiguration.Builder()
                        .logLevel(isDebugLibraryCommon ? 2 : 7)
                        .tag("MJT_LOG")
                        .build(),
                new FilePrinter.Builder(filePath)
                        .fileNameGenerator(new LogNameGenerator())
                        .backupStrategy(new NeverBackupStrategy())
                        .logFlattener(new LogFlattener())
                        .build()
        );
        isInit = true;
    }

    public static void logForJson(String msg) {
        if(isInit){
            try{
                XLog.tag("JSON").t().json(msg);
            }catch (Exception e){
                // 打印的过程不希望造成异常状况
            }
        }
    }

    public static void logForNormal(String msg) {
        if(isInit){
            try{
                XLog.tag("NORMAL").t().i(msg);
            }catch (Exception e){
                // 打印的过程不希望造成异常状况
            }
        }
    }

    /**
     * Logs msg1 + "." + msg2 + "()" under the METHOD_ENTER tag, so "Foo" and "bar" give
     * "Foo.bar()".
     */
    public static void logForMethodEnter(String msg1, String msg2, String msg3) {
        if(isInit){
            String message = msg1 + "." + msg2 + "()";
            XLog.tag("METHOD_ENTER").t().i(message);
        }
    }

    public static void logForMethodExit(String msg1, String msg2, String msg3) {
        if(isInit) {
            String message = msg1 + "." + msg2 + "()";
            XLog.tag("METHOD_EXIT").t().i(message);
        }
    }

    /**
     * This always echoes to Applog and the stack trace, even before init, so Applog.init must have
     * run first. The XLog part adds thread info and a border at warning level.
     */
    public static void logForException(Throwable e) {
        Applog.systemOut("-----logForException--1-- " + e);
        Applog.info("-----logForException--1-- " + e);
        e.printStackTrace();
        if(isInit){
            try{
                XLog.tag("EXCEPTION").t().st(0).b().w(e);

            }catch (Exception e1){
                e1.printStackTrace();
                // 打印的过程不希望造成异常状况
            }
        }
    }
}
