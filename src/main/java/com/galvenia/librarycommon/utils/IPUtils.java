/*
 * Resolves a host name to an address string, and pulls a dotted host name out of a URL string.
 */
package com.galvenia.librarycommon.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IPUtils {
    public static String getHostByName(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }

    public static String getIpFromUrl(String url) {

        if (null == url || url.trim().equals("")) {
            return "";
        }

        String regex = "(?<=//|)((\\w)+\\.)+\\w+";

        Matcher matcher = Pattern.compile(regex).matcher(url);

        if (matcher.find()) {
            return matcher.group();
        }

        return "";
    }
}
