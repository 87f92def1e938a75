/*
 * Keeps the signed-in user's network and account data in the user shared-preferences file through
 * one lazily created instance. Each setter writes a single key and each getter reads it back, some
 * with a default such as an empty string or zero. The access token and password are decrypted on
 * read with the stored phone number passed to decryptCms, so their results depend on the phone
 * value present at read time. The random number goes through a separate cipher. Service info is
 * kept as a JSON string and rebuilt into an object when read.
 */
package com.galvenia.librarynetwork.sp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.sp.SPManager;
import com.galvenia.librarycommon.sp.SPUtils;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;

public class NetworkUserSpUtil {
    private static final String TAG = NetworkUserSpUtil.class
            .getSimpleName();
    private static final String KEY_IP = "ip";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_URL = "url";
    private static final String KEY_PORT = "port";
    private static final String KEY_ACCESSTOKEN = "accesstoken";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_IP_CHECK_DATE = "ip_check_date";
    private static final String KEY_SERVICE_INFO_DATE = "service_infp_date";
    private static final String KEY_SERVICE_INFO = "service_info";
    private static final String KEY_RANDOM_NUMBER = "random_number";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_IBC_DOMAIN = "ibc_domain";
    private static final String KEY_VIP = "vip";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_BLOG_SECRET = "blog_secret";
    /**
     * Volatile so that the double-checked creation in getInstanse publishes a fully built instance
     * to other threads.
     */
    private static volatile NetworkUserSpUtil instanse;

    private NetworkUserSpUtil() {
    }

    /**
     * Double-checked locking: the unlocked test skips synchronisation once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static NetworkUserSpUtil getInstanse() {
        if (instanse == null) {
            synchronized (NetworkUserSpUtil.class) {
                if (instanse == null) {
                    instanse = new NetworkUserSpUtil();
                }
            }
        }
        return instanse;
    }

    /**
     * Created along with the instance and bound to the user preferences file that every key in
     * this class shares.
     */
    private SPUtils spUtils = new SPUtils(SPManager.USER_SP_NAME);



    public void setAccessToken(String accessToken){
        spUtils.put(KEY_ACCESSTOKEN,accessToken);
    }

    /**
     * Passes the stored value to decryptCms with the current phone number as the first argument. A
     * null stored value gives an empty string instead of null. If the phone number changed after
     * the token was stored, decryption runs with the new number.
     */
    public String getAccessToken(){
        String accessToken=spUtils.getString(KEY_ACCESSTOKEN);
        if (accessToken!=null) {

            return EngineUtils.getInstance().decryptCms(getPhone(),accessToken);
        }
        return "";
    }

    public void setUserIP(String ip){
        spUtils.put(KEY_IP,ip);
    }

    /**
     * Unlike the domain, URL and port getters, this one passes an explicit empty-string default.
     */
    public String getUserIP(){
        return spUtils.getString(KEY_IP,"");
    }

    public void setUserDomian(String domain){
        spUtils.put(KEY_DOMAIN,domain);
    }

    public String getUserDomain(){
        return spUtils.getString(KEY_DOMAIN);
    }

    public void setUserUrl(String url){
        spUtils.put(KEY_URL,url);
    }

    public String getUserUrl(){
        return spUtils.getString(KEY_URL);
    }

    public void setUserPort(String port){
        spUtils.put(KEY_PORT,port);
    }

    public String getUserPort(){
        return spUtils.getString(KEY_PORT);
    }

    public void setIpCheckDate(long date){
        spUtils.put(KEY_IP_CHECK_DATE,date);
    }

    /**
     * Zero means no check date has been stored.
     */
    public long getIpCheckDate(){
        return spUtils.getLong(KEY_IP_CHECK_DATE,0L);
    }

    public void setServiceInfo(ServiceInfo serviceInfo){
        // Serialised with fastjson so the getter can rebuild the object from the stored string.
        spUtils.put(KEY_SERVICE_INFO, JSON.toJSONString(serviceInfo));
    }

    public ServiceInfo getServiceInfo(){
        // Returns null when nothing is stored. Otherwise it parses the JSON back into a
        // ServiceInfo.
        String serviceString=spUtils.getString(KEY_SERVICE_INFO,null);
        if (serviceString==null){
            return null;
        }else {
            return JSON.parseObject(serviceString,ServiceInfo.class);
        }
    }

    public void setServiceInfoDate(long date){
        spUtils.put(KEY_SERVICE_INFO_DATE,date);
    }

    public long getServiceInfoDate(){
        return spUtils.getLong(KEY_SERVICE_INFO_DATE,0L);
    }

    public void setIBCDomain(String ibcDomain){
        spUtils.put(KEY_IBC_DOMAIN,ibcDomain);
    }

    public String getIBCDomain(){
        return spUtils.getString(KEY_IBC_DOMAIN);
    }

    /**
     * Stores the argument unchanged. getPassword passes whatever is stored here to decryptCms.
     */
    public void setPassword(String password) {
        spUtils.put(KEY_PASSWORD, password);
    }

    /**
     * Decrypts the stored password with the phone number. At each stage it logs only whether the
     * value is empty, not the value itself.
     */
    public String getPassword() {
        String password = spUtils.getString(KEY_PASSWORD);
        Applog.systemOut(TAG + " getPassword password empty:" + TextUtils.isEmpty(password));
        Applog.infoTest(TAG + " getPassword password empty:" + TextUtils.isEmpty(password));
        if (password != null) {
            password = EngineUtils.getInstance().decryptCms(getPhone(), password);
        }
        Applog.systemOut(TAG + " getPassword password1 empty:" + TextUtils.isEmpty(password));
        Applog.infoTest(TAG + " getPassword password1 empty:" + TextUtils.isEmpty(password));

        // Applies only when the union-key channel flag is set and the first decryption gave an
        // empty result; in that case decryption runs once more on the stored value. Otherwise the
        // first result is returned, which is null when nothing was stored.
        if (ChannelUtil.isUnionKey && TextUtils.isEmpty(password)) {
            password = EngineUtils.getInstance().decryptCms(getPhone(), spUtils.getString(KEY_PASSWORD));
        }
        Applog.systemOut(TAG + " getPassword password2 empty:" + TextUtils.isEmpty(password));
        Applog.infoTest(TAG + " getPassword password2 empty:" + TextUtils.isEmpty(password));
        return password;
    }

    public void setPhone(String phone){
        spUtils.put(KEY_PHONE,phone);
    }

    public String getPhone(){
        // Empty when unset. This value is also the decryption argument for the token and the
        // password.
        return spUtils.getString(KEY_PHONE,"");
    }


    public void setRandomNumber(String randomNumber){
        spUtils.put(KEY_RANDOM_NUMBER,randomNumber);
    }

    public String getRandomNumber(){
        // Decrypts with CryptUtils using the app context. A failed decryption is logged and yields
        // an empty string, and a null stored value does the same.
        String randomNumberString= spUtils.getString(KEY_RANDOM_NUMBER);
        if (randomNumberString != null) {
            String randomNumber = "";
            try {
                randomNumber = CryptUtils.decryptPass(LibraryCommonManager.appContext,
                        randomNumberString,"");
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
            }
            return randomNumber;
        }
        return "";
    }

    public void setUserid(String userid){
        spUtils.put(KEY_USER_ID,userid);
    }

    public String getUserid(){
        return spUtils.getString(KEY_USER_ID,"");
    }

    public void setNickName(String nickName){
        spUtils.put(KEY_NICKNAME,nickName);
    }

    public String getNickName(){
        return spUtils.getString(KEY_NICKNAME,"");
    }

    public void setVip(int vip) {
        spUtils.put(KEY_VIP, vip);
    }

    public int getVip() {
        // Zero when no VIP value is stored.
        return spUtils.getInt(KEY_VIP, 0);
    }

    public void setGroupId(String groupId) {
        spUtils.put(KEY_GROUP_ID, groupId);
    }

    public String getGroupId() {
        return spUtils.getString(KEY_GROUP_ID, "");
    }

    public void setBlogSecret(String blogSecret) {
        spUtils.put(KEY_BLOG_SECRET, blogSecret);
    }

    public String getBlogSecret() {
        // Returned exactly as stored, with no decryption step, unlike the token and the password.
        return spUtils.getString(KEY_BLOG_SECRET, "");
    }

}
