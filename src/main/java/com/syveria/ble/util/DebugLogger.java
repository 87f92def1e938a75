/*
 * Static helpers pass a level character to one log method, which rereads LeController's debug flag
 * on each call and does nothing when it is off. Messages go to Logcat under a tag prefixed with
 * "AST-*-". When writeToFile is set, they are also appended as timestamped lines to a file named
 * for the day.
 */
package com.syveria.ble.util;

import android.util.Log;

import com.syveria.ble.bluetooth.LeController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DebugLogger
{
	 private static Boolean debugEnabled=false;
	 private static Boolean writeToFile=false;
	 /**
	  * With 'v' every level passes to its matching Logcat call.
	  */
	 private static  char logLevel='v';
	 private static String logDir="/sdcard/";
	 private static int sequence=0;
	 private static String logFileName="Log.txt";
	 private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	 private static SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault());
	 
	public static void warn(String pivot, String msg) {
	 	log(pivot,msg,'w');		
	}
	 
		
	private static void log(String pivot,String msg,char level)
	 {
		 
		  debugEnabled=LeController.isDebugEnabled();
		 if(debugEnabled){
			 // A level whose branch rejects the current logLevel falls to the last else and is
			 // sent as Log.v; with logLevel 'e', a 'w' call would log as verbose.
			 if('e'==level&&('e'==logLevel||'v'==logLevel)){Log.e("AST-*-"+pivot, msg);}
			 else if('w'==level&&('w'==logLevel||'v'==logLevel)){Log.w("AST-*-"+pivot, msg);}
			 else if('d'==level&&('d'==logLevel||'v'==logLevel)){Log.d("AST-*-"+pivot, msg);}
			 else if('i'==level&&('d'==logLevel||'v'==logLevel)){Log.i("AST-*-"+pivot, msg);}
			 else {Log.v("AST-*-"+pivot, msg);}
			 
			 // File output happens only when writeToFile is true, after the Logcat call.
			 if(writeToFile)
			 {
		
					String logLevelName=String.valueOf(level);
					Date now=new Date();
					String nowDateStr=dateFormat.format(now);
					String logmsg=dateTimeFormat.format(now)+"    "+logLevelName+"    "+pivot+"    "+msg;
					
				 
					// The yyyy-MM-dd date is prefixed to logFileName, giving one file per calendar
					// day in logDir.
					File logFile=new File(logDir,nowDateStr+logFileName);
					 FileWriter fw;
					try {
						// Append mode keeps earlier lines and creates the file if it is missing;
						// the writers are opened and closed on each call.
						fw = new FileWriter(logFile,true);
						BufferedWriter bw=new  BufferedWriter(fw);
						 bw.write(logmsg);
					     bw.newLine();
					     bw.close();
					     fw.close();
					} catch (IOException e) {
						// Write failures are printed and swallowed, so the caller never sees them.
						e.printStackTrace();
					}
					 
					 
			 }
			 
			
			 
		 }
	 }
	
	public static void error(String pivot, String msg) {
	 	log(pivot,msg,'e');		

	 }

	public static void debug(String pivot, String msg) {
	 	log(pivot,msg,'d');		
	}
	 
	public static void info(String pivot, String msg) {
	 	log(pivot,msg,'i');		
	} 

}
