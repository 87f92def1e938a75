/*
 * Builds unique file paths for chat media under the logged-in user's private app directory and
 * creates the parent folder when it is missing. Only the audio and video types produce a path, and
 * the public method turns the audio path into an .amr one.
 */
package com.galvenia.moduleimui.view.message.chat.util;

import android.os.Environment;
import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.moduleim.ModuleIMManager;

import java.io.File;
import java.util.UUID;

public class ChatFileDirUtil {

	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_ADUIO = 2;
	private static final int TYPE_VIDEO = 3;
	private static final int TYPE_FILE = 4;
	/**
	 * 音频后缀名
	 */
	private static final String EXTENSION_MP3 = ".mp3";
	private static final String EXTENSION_AAC = ".amr";
	/**
	 * 视频后缀名
	 */
	private static final String EXTENSION_VIDEO = ".mp4";

	/**
	 * Uses the current login user's id as the folder name; returns null when no path could be
	 * made, for example when the directory cannot be created.
	 */
	public static String getRandomAudioAmrFilePath() {
		//amr标准格式
		String path = getPrivateFilePath(TYPE_ADUIO, ModuleIMManager.imUserConfig.loginUser.getUserId());
		if (!TextUtils.isEmpty(path)) {
			return path.replace(EXTENSION_MP3,EXTENSION_AAC);
		}
		return null;
	}

	/**
	 * 获取私有文件路径
	 */
	private static String getPrivateFilePath(int type, String loginId) {
		String parentPath = null;
		String extension = null;
		switch (type) {
			case TYPE_ADUIO:
				parentPath = AppDirUtils.getAppFilePath(LibraryCommonManager.appContext) + File.separator + loginId + File.separator + Environment.DIRECTORY_MUSIC;
				extension = EXTENSION_MP3;
				break;
			case TYPE_VIDEO:
				parentPath = AppDirUtils.getAppFilePath(LibraryCommonManager.appContext) + File.separator + loginId + File.separator + Environment.DIRECTORY_MOVIES;
				extension = EXTENSION_VIDEO;
				break;
			// Image, file and unknown types land here and yield null.
			default:
				break;
		}
		if (null == parentPath) {
			return null;
		}
		File parentFile = new File(parentPath);
		if (!parentFile.exists() && !parentFile.mkdirs()) {
			return null;
		}
		// Removing the dashes from the UUID leaves a 32-character name, so an audio path looks
		// like appFilePath/loginId/Music/32-hex-chars.mp3.
		return parentPath + File.separator + UUID.randomUUID().toString().replaceAll("-", "") + extension;
	}

}
