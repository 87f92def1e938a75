/*
 * Keeps a fixed list of two server addresses that change hands out in turn, using a shared static
 * index. initChangedUrl saves a chosen address into the network settings and then has the network
 * library reload its server configuration.
 */
package com.galvenia.moduleim.channel.xjt;

import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;

import java.util.ArrayList;

public class IPChangeUtil {
    private static ArrayList<String> urls=new ArrayList<>();
    private static int index =0 ;
    static {
        urls.add("203.0.113.5:443");
        urls.add("203.0.113.141:443");
    }

    // Returns the current address and moves on to the next one in round-robin order
    public static String change(){
        String url=urls.get(index);
        // Pre-increment followed by modulo wraps the index: with two entries it goes 0, 1, 0, so
        // successive calls alternate between the two addresses.
        index= ++index % urls.size();
        return url;
    }
    public static void initChangedUrl(String ip){
        String url=ip.substring(0,ip.lastIndexOf(":"));
        String port=ip.substring(ip.lastIndexOf(":"),ip.length());
        NetworkUserSpUtil.getInstanse().setUserIP(url);
        NetworkUserSpUtil.getInstanse().setUserUrl(url);
        NetworkUserSpUtil.getInstanse().setUserPort(port);
        NetworkUserSpUtil.getInstanse().setIpCheckDate(System.currentTimeMillis());
        // Runs last, so the reload sees the newly saved host, port and check time.
        LibraryNetworkManager.updateServerConfig();
    }
}
