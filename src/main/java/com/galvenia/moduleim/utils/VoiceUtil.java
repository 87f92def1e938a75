package com.galvenia.moduleim.utils;

import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoiceUtil {
  public static String voiceToBase64(String path) {
    byte[] data = null;
    String url = null;
    InputStream in = null;// 读取音频流
    try {
      in = new FileInputStream(path);
      // The buffer is sized by available() and filled by a single read. If opening or reading
      // throws, null is returned without encoding.
      data = new byte[in.available()];
      in.read(data);// 读取音频
      in.close();
    } catch (IOException e) {
      LogFinalUtils.logForException(e);
      e.printStackTrace();
      return null;
    }

    // 对音频进行Base64编码，成为字符串
    Base64 base64 = new Base64();
    url = base64.encode(data);
    return url;
  }
}
