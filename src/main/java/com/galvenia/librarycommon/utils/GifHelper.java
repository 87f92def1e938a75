/*
 * Utility methods for spotting GIF images and copying files. The File overload of isGifFile opens
 * the file and checks its first four bytes and its last byte. The String overload compares only
 * the extension returned by getExtensionName. copyFileByStream streams one file into another
 * through a fixed 1 KB buffer.
 */
package com.galvenia.librarycommon.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GifHelper {
	/**
	 * 判断文件是否是GIF文件<br>
	 * 原理：读取文件头和文件尾
	 *
	 * @param pic gif文件
	 * @return 是否是gif文件
	 */
	public static boolean isGifFile(File pic) {
		try (InputStream is = new java.io.FileInputStream(pic)) {
			int[] flag = new int[5];
			flag[0] = is.read();
			flag[1] = is.read();
			flag[2] = is.read();
			flag[3] = is.read();

			// After four reads, available() is the remaining length, so skipping all but one byte
			// lands on the final byte, which must be ';' to pass.
			is.skip(is.available() - 1);
			flag[4] = is.read();
			is.close();
			// 判断文件头和文件尾
			return (((char) flag[0]) == 'G' && ((char) flag[1]) == 'I' && ((char) flag[2]) == 'F' && ((char) flag[3]) == '8' && ((char) flag[4]) == ';');
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any open or read failure, including a missing file, ends here with false.
		return false;
	}

	public static boolean isGifFile(String pic) {
		String extensionName = getExtensionName(pic);
		if ("gif".equals(extensionName)) {
			return true;
		}
		return false;
	}

	/**
	 * Java获取文件扩展名
	 *
	 * @param filename
	 * @return 获取无点号的文件后缀名
	 */
	public static String getExtensionName(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// A trailing dot as in "photo." or no dot at all falls through and returns the whole
			// name; "a.GIF" yields "GIF", which isGifFile(String) rejects because its comparison
			// is case-sensitive.
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}


	/**
	 * 使用文件流的方式复制文件
	 *
	 * @param s 源文件
	 * @param t 复制到的新文件
	 */
	public static void copyFileByStream(File s, File t) throws IOException {
		try (InputStream in = new FileInputStream(s); OutputStream out = new FileOutputStream(t)) {
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, ending the loop; each pass writes only the len
			// bytes just read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}
}
