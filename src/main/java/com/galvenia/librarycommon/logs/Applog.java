/*
 * Writes timestamped log lines to one of two files, Applog1.txt and Applog2.txt, in the configured
 * directory, and can echo messages to standard output. init must run first, because it stores the
 * config that every logging call reads, picks the file to continue in and opens an appending
 * writer. The synchronized info methods check the level, switch files once the current one reaches
 * the size limit, and then append a line. Switching clears the file it moves to, so at most two
 * files of history remain.
 */
package com.galvenia.librarycommon.logs;

import android.os.Process;

import com.galvenia.librarycommon.utils.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Applog {
    private static SimpleDateFormat formatter;
    private static File currentFile;
    private static File logFile1;
    private static File logFile2;
    /**
     * The limit is 25 * 1024 * 1024 = 26,214,400 bytes per file before switching.
     */
    private static final long MAX_FILE_SIZE = 25 * 1024 * 1024;
    private static Writer mWriter;
    private static boolean isinit = false;
    private static boolean infoTest = false;
    public static ApplogConfig config;

    public static void init(ApplogConfig config) {
        if (config == null) {
            config = new ApplogConfig.Build().build();
        }
        Applog.config = config;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        logFile1 = new File(config.filePath + File.separator + "Applog1.txt");
        logFile2 = new File(config.filePath + File.separator + "Applog2.txt");

        FileUtils.createOrExistsFile(logFile1);
        FileUtils.createOrExistsFile(logFile2);
        long logFile1Size = FileUtils.getFileLength(logFile1);
        long logFile2Size = FileUtils.getFileLength(logFile2);

        // Picks file2 only when it is non-empty and smaller than file1. Sizes of 10 MB and 3 MB
        // pick file2, while 3 MB and 10 MB, equal sizes or an empty file2 pick file1.
        if (logFile1Size != 0 || logFile2Size != 0) {
            if (logFile2Size == 0) {
                currentFile = logFile1;
            } else if (logFile2Size < logFile1Size) {
                currentFile = logFile2;
            } else {
                currentFile = logFile1;
            }
        } else {
            currentFile = logFile1;
        }
        initWriter();
    }

    private Applog(){
    }

    // 初始化流
    public static void initWriter(){
        try {
            // Closes the old writer and then opens currentFile in append mode with a 2048-char
            // buffer. If opening throws, the trace is printed and mWriter is not replaced.
            if(mWriter!=null){
                mWriter.close();
            }
            mWriter = new BufferedWriter(new FileWriter(currentFile, true), 2048);
            if(mWriter!=null){

            }else{
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void print(String msgStr) {
        systemOut(msgStr);
        info(msgStr);
    }

    public static synchronized void infoTest(String msgStr) {
        if(!infoTest){
            return;
        }
        if(config.openFileLog){
            if(config.applogLevel<= ApplogLevel.LEVEL_NORMAL) {
                boolean needChangeFile = needChangeLogFile();
                if(needChangeFile){
                    changeLogFile();
                }
                String log = Process.myPid() + "-" + Process.myTid() + " " + msgStr;

                writemsg(log);
            }
        }
    }

    public static synchronized void info(String msgStr) {
        if(config.openFileLog){
            // Reads config, so init must have run. Levels up to 10 pass, so the default
            // LEVEL_NORMAL writes here, and any level above 10 stops it.
            if(config.applogLevel<= ApplogLevel.LEVEL_NORMAL) {
                // The size is checked before the write, so a file can pass the limit by the last
                // line written.
                boolean needChangeFile = needChangeLogFile();
                if(needChangeFile){
                    changeLogFile();
                }
                String log = Process.myPid() + "-" + Process.myTid() + " " + msgStr;
                writemsg(log);
            }
        }
    }

    public static synchronized void info_importance(String msgStr) {
        if(config.openFileLog){
            // Passes only for levels up to 5. With the default level 10 these lines are skipped
            // while info still writes, and level 5 writes both.
            if(config.applogLevel<= ApplogLevel.LEVEL_IMPORTANT) {
                boolean needChangeFile = needChangeLogFile();
                if(needChangeFile){
                    changeLogFile();
                }
                String log = Process.myPid() + "-" + Process.myTid() + " " + msgStr;
                writemsg(log);
            }
        }
    }

    public static void systemOut(String msgStr){
        if(config.openSystemOut){
            System.out.println(msgStr);
        }
    }

    /**
     * 写入一行带时间前缀的日志
     */
    private static void writemsg(String msgStr) {
        try {
            if(mWriter==null){
                return;
            }
            // Each line becomes the time, "-", then "pid-tid message" and CRLF. It is flushed at
            // once so that the on-disk size read by needChangeLogFile stays current.
            Date nowtime = new Date();
            String needWriteMessage = formatter.format(nowtime);
            mWriter.write(needWriteMessage + "-");
            mWriter.write(msgStr);
            mWriter.write("\r\n");
            mWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean needChangeLogFile(){
        long logFileSize = FileUtils.getFileLength(currentFile);
        if(logFileSize>=MAX_FILE_SIZE){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 清空内容的文件会变成可重写的文件
     */
    private static void changeLogFile(){
        // currentFile must change before initWriter, which reopens whatever file currentFile
        // names, and the new target is emptied first.
        if(currentFile==logFile1){
            currentFile = logFile2;
        }else{
            currentFile = logFile1;
        }
        FileUtils.clearFileContent(currentFile);
        initWriter();
    }
}
