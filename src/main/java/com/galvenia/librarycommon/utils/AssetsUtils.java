/*
 * Copies one bundled asset to a file path once, opening it through
 * LibraryCommonManager.appContext, which must be set before any call.
 */
package com.galvenia.librarycommon.utils;

import com.galvenia.librarycommon.LibraryCommonManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

	public static void writeFromAsset(String path, String filename,String assetName) {
		try {
			InputStream is = LibraryCommonManager.appContext.getResources().getAssets().open(assetName);
			File fdir = new File(path);
			if (!fdir.exists())
				fdir.mkdirs();
			
			// filename is the full target path, while path is only the folder created above; if
			// the file already exists the copy is skipped, not overwritten.
			File f = new File(filename);
			if (f.exists()) {
				is.close();
				return;
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filename);
				byte[] buffer = new byte[512];
				int readamount = 0;
				while ((readamount = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readamount);
				}
				fos.flush();
			} finally {
				// Nested finally closes the input stream even if closing the output throws; any
				// IOException, including a missing asset, is only printed.
				try {
					if (fos != null)
						fos.close();
				} finally {
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
