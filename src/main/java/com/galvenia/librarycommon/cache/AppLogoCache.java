/*
 * Keeps five app logo images (main, splash, call, login and about) as byte arrays in an ACache
 * store named "app_logo", reached through one lazily created singleton. Each image has a data key
 * and a matching _md5 key in Key. A setter hashes the incoming bytes with Md5Util and compares the
 * result with the stored digest. It rewrites both entries only when they differ or when no digest
 * exists yet. A getter reads the stored bytes back unchanged, and every call also sends its
 * digests or lookup state to both Applog outputs.
 */
package com.galvenia.librarycommon.cache;

import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.Md5Util;

public class AppLogoCache {
    private static final String TAG = "AppLogoCache";

    /**
     * Opened when the singleton is constructed, so LibraryCommonManager.appContext must already be
     * set before the first getInstance call.
     */
    private final ACache aCache = ACache.get(LibraryCommonManager.appContext, Key.NAME);
    //单例
    private static volatile AppLogoCache mInstance;

    private AppLogoCache(){

    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static AppLogoCache getInstance(){
         if(mInstance == null){
             synchronized (AppLogoCache.class){
                 if(mInstance == null){
                     mInstance = new AppLogoCache();
                 }
             }
         }
        return mInstance;
    }

    /**
     * Writes the digest first and then the bytes, so the next call compares against this image's
     * digest.
     */
    public void setLogo(byte[] logo){
        String md5 = aCache.getAsString(Key.LOGO_MD5);
        String newMd5 = Md5Util.getMD5String(logo);
        Applog.systemOut(TAG + " setLogo  md5:" + md5);
        Applog.info(TAG+" setLogo  md5:"+md5);
        Applog.systemOut(TAG + " setLogo  newMd5:" + newMd5);
        Applog.info(TAG+" setLogo  newMd5:"+newMd5);
        // True when no digest is stored yet or when the stored digest differs from the new one.
        // Passing the same bytes twice gives equal MD5 strings, so the second call writes nothing.
        if(TextUtils.isEmpty(md5) || (!TextUtils.isEmpty(md5) && !md5.equals(newMd5))){
            aCache.put(Key.LOGO_MD5,newMd5);
            aCache.put(Key.LOGO,logo);
        }
    }

    /**
     * No fallback is applied: whatever getAsBinary yields for Key.LOGO, including null, reaches
     * the caller as is, and the null check is only logged.
     */
    public byte[] getLogo(){
        Applog.systemOut(TAG+" logo null");
        Applog.info(TAG+" logo null");
        byte[] bytes = aCache.getAsBinary(Key.LOGO);
        Applog.systemOut(TAG+" aCache.getAsBinary:"+(bytes == null));
        Applog.info(TAG+" aCache.getAsBinary:"+(bytes == null));
        return bytes;
    }

    /**
     * Same compare-then-write rule as setLogo, using the splash pair of keys.
     */
    public void setLogoSplash(byte[] logoSplash){
        String md5 = aCache.getAsString(Key.LOGO_SPLASH_MD5);
        String newMd5 = Md5Util.getMD5String(logoSplash);
        Applog.systemOut(TAG + " setLogoSplash  md5:" + md5);
        Applog.info(TAG+" setLogoSplash  md5:"+md5);
        Applog.systemOut(TAG + " setLogoSplash  newMd5:" + newMd5);
        Applog.info(TAG+" setLogoSplash  newMd5:"+newMd5);
        if(TextUtils.isEmpty(md5) || (!TextUtils.isEmpty(md5) && !md5.equals(newMd5))){
            aCache.put(Key.LOGO_SPLASH_MD5,newMd5);
            aCache.put(Key.LOGO_SPLASH,logoSplash);
        }
    }

    /**
     * Unlike getLogo, this does not log whether the lookup came back null.
     */
    public byte[] getLogoSplash(){
        Applog.systemOut(TAG+" logoSplash null");
        Applog.info(TAG+" logoSplash null");
        return aCache.getAsBinary(Key.LOGO_SPLASH);
    }

    /**
     * Same compare-then-write rule as setLogo, using the call pair of keys.
     */
    public void setLogoCall(byte[] logoCall){
        String md5 = aCache.getAsString(Key.LOGO_CALL_MD5);
        String newMd5 = Md5Util.getMD5String(logoCall);
        Applog.systemOut(TAG + " setLogoCall  md5:" + md5);
        Applog.info(TAG+" setLogoCall  md5:"+md5);
        Applog.systemOut(TAG + " setLogoCall  newMd5:" + newMd5);
        Applog.info(TAG+" setLogoCall  newMd5:"+newMd5);
        if(TextUtils.isEmpty(md5) || (!TextUtils.isEmpty(md5) && !md5.equals(newMd5))){
            aCache.put(Key.LOGO_CALL_MD5,newMd5);
            aCache.put(Key.LOGO_CALL,logoCall);
        }
    }

    public byte[] getLogoCall(){
        Applog.systemOut(TAG+" logoCall null");
        Applog.info(TAG+" logoCall null");
        return aCache.getAsBinary(Key.LOGO_CALL);
    }

    /**
     * Same compare-then-write rule as setLogo, using the login pair of keys.
     */
    public void setLogoLogin(byte[] logoLogin){
        String md5 = aCache.getAsString(Key.LOGO_LOGIN_MD5);
        String newMd5 = Md5Util.getMD5String(logoLogin);
        Applog.systemOut(TAG + " setLogoLogin  md5:" + md5);
        Applog.info(TAG+" setLogoLogin  md5:"+md5);
        Applog.systemOut(TAG + " setLogoLogin  newMd5:" + newMd5);
        Applog.info(TAG+" setLogoLogin  newMd5:"+newMd5);
        if(TextUtils.isEmpty(md5) || (!TextUtils.isEmpty(md5) && !md5.equals(newMd5))){
            aCache.put(Key.LOGO_LOGIN_MD5,newMd5);
            aCache.put(Key.LOGO_LOGIN,logoLogin);
        }
    }

    public byte[] getLogoLogin(){
        Applog.systemOut(TAG+" logoLogin null");
        Applog.info(TAG+" logoLogin null");
        return aCache.getAsBinary(Key.LOGO_LOGIN);
    }

    /**
     * Same compare-then-write rule as setLogo, using the about pair of keys.
     */
    public void setLogoAbout(byte[] logoAbout){
        String md5 = aCache.getAsString(Key.LOGO_ABOUT_MD5);
        String newMd5 = Md5Util.getMD5String(logoAbout);
        Applog.systemOut(TAG + " setLogoAbout  md5:" + md5);
        Applog.info(TAG+" setLogoAbout  md5:"+md5);
        Applog.systemOut(TAG + " setLogoAbout  newMd5:" + newMd5);
        Applog.info(TAG+" setLogoAbout  newMd5:"+newMd5);
        if(TextUtils.isEmpty(md5) || (!TextUtils.isEmpty(md5) && !md5.equals(newMd5))){
            aCache.put(Key.LOGO_ABOUT_MD5,newMd5);
            aCache.put(Key.LOGO_ABOUT,logoAbout);
        }
    }

    public byte[] getLogoAbout(){
        Applog.systemOut(TAG+" logoAbout null");
        Applog.info(TAG+" logoAbout null");
        return aCache.getAsBinary(Key.LOGO_ABOUT);
    }

    /**
     * Each image key has a twin ending in _md5 that holds that image's digest. The two must be
     * written together for the setters' skip check to stay accurate.
     */
    public static class Key {
        /**
         * Names the ACache store itself rather than an entry, and is only used when opening the
         * store.
         */
        private static final String NAME = "app_logo";
        public static final String LOGO = "logo";
        public static final String LOGO_MD5 = "logo_md5";
        public static final String LOGO_SPLASH = "logo_splash";
        public static final String LOGO_SPLASH_MD5 = "logo_splash_md5";
        public static final String LOGO_CALL = "logo_call";
        public static final String LOGO_CALL_MD5 = "logo_call_md5";
        public static final String LOGO_LOGIN = "logo_login";
        public static final String LOGO_LOGIN_MD5 = "logo_login_md5";
        public static final String LOGO_ABOUT = "logo_about";
        public static final String LOGO_ABOUT_MD5 = "logo_about_md5";
    }
}
