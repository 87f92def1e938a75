/*
 * Keeps app-wide settings such as server URLs, the access token, device serial and first-launch
 * flag in one preferences store. The store is opened through SPUtils with SPManager.USER_SP_NAME.
 * A single lazily created instance holds that SPUtils, and each getter and setter pair reads or
 * writes one fixed key. Values written by any caller are therefore visible to every other caller
 * through getInstanse().
 */
package com.galvenia.librarycommon.sp;

public class WzwSpUtil {
    /**
     * volatile so that a thread seeing a non-null instanse in the unsynchronized first check also
     * sees a fully constructed object.
     */
    private volatile static WzwSpUtil instanse;
    private SPUtils spUtils;
    /**
     * The key strings, not the constant names, are what the store holds, so changing a string
     * makes values already saved under the old key unreachable.
     */
    private static final String KEY_SIGN_IP = "sign_ip";
    private static final String KEY_ACCESS_TOKEN="access_token";
    private static final String KEY_CHANNEL_CONFIG="KEY_CHANNEL_CONFIG";
    private static final String KEY_MARKETBASEURL="market_baseurl";
    private static final String KEY_YUNSHIPEIBASEURL="market_yunshipeiurl";
    private static final String KEY_ISUIONKEY="is_unionkey";
    private static final String KEY_SIGNSERVER="sign_server_url";
    private static final String KEY_DEVICESERIAL="device_serial";
    private static final String KEY_EXCHANGESERVER="exchange_server_url";
    private static final String KEY_APPNAME="app_name";
    private static final String KEY_APPVERSION="app_version";
    private static final String KEY_SANDBOX_PACKAGE_NAME ="key_sandbox_package_name";
    private static final String KEY_FIRST_LAUNCHER ="key_first_launcher";
    private static final String KEY_FEEDBASEURL="feed_baseurl";

    private WzwSpUtil() {
        spUtils= new SPUtils(SPManager.USER_SP_NAME);
    }

    public static WzwSpUtil getInstanse() {

        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (instanse == null) {
            synchronized (WzwSpUtil.class) {
                if (instanse == null) {
                    instanse = new WzwSpUtil();
                }
            }

        }
        return instanse;
    }

    public String getSignIp() {
        // Uses the one-argument getString, so a missing key yields whatever SPUtils returns by
        // default, unlike the getters below that pass an empty string.
        return spUtils.getString(KEY_SIGN_IP);
    }

    public void setSignIp(String signIp) {
        spUtils.put(KEY_SIGN_IP,signIp);
    }

    public String getAccessToken() {
        return spUtils.getString(KEY_ACCESS_TOKEN);
    }

    public void setAccessToken(String accessToken) {
        spUtils.put(KEY_ACCESS_TOKEN, accessToken);
    }

    public String getChannelConfig() {
        return spUtils.getString(KEY_CHANNEL_CONFIG);
    }

    public void setChannelConfig(String configStr) {
        spUtils.put(KEY_CHANNEL_CONFIG, configStr);
    }
    public boolean getIsUnionKey() {
        return spUtils.getBoolean(KEY_ISUIONKEY);
    }

    public void setIsuionkey(boolean isUnionKey) {
        spUtils.put(KEY_ISUIONKEY, isUnionKey);
    }

    public String getBoxPackageName() {
        // Returns an empty string, not null, when nothing was stored.
        return spUtils.getString(KEY_SANDBOX_PACKAGE_NAME,"");
    }

    public void setBoxPackageName(String packageName) {
        spUtils.put(KEY_SANDBOX_PACKAGE_NAME,packageName);
    }

    public String getSignServer() {
        return spUtils.getString(KEY_SIGNSERVER,"");
    }
    public void setSignserver(String signServer){
        spUtils.put(KEY_SIGNSERVER,signServer);
    }

    public String getDeviceserial() {
        return spUtils.getString(KEY_DEVICESERIAL,"");
    }

    public void setDeviceserial(String deviceserial) {
        spUtils.put(KEY_DEVICESERIAL,deviceserial);
    }

    public String getExchangeServer() {
        return spUtils.getString(KEY_EXCHANGESERVER,"");
    }
    public void setExchangeServer(String exchangeServer){
        spUtils.put(KEY_EXCHANGESERVER,exchangeServer);
    }

    public void setAppName(String name){
        spUtils.put(KEY_APPNAME,name);
    }
    public String getAppName(){
        return spUtils.getString(KEY_APPNAME,"");
    }

    public void setAppVersion(String version){
        spUtils.put(KEY_APPVERSION,version);
    }
    public String getAppVersion(){
        return spUtils.getString(KEY_APPVERSION,"");
    }

    public boolean isFirstLauncher() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstLauncher(false) has been stored.
        return spUtils.getBoolean(KEY_FIRST_LAUNCHER,true);
    }

    public void setFirstLauncher(boolean isFirstLauncher) {
        spUtils.put(KEY_FIRST_LAUNCHER,isFirstLauncher);
    }

    public void setFeedbaseurl(String url){
        spUtils.put(KEY_FEEDBASEURL,url);
    }

    public String getFeedbaseurl(){
        return spUtils.getString(KEY_FEEDBASEURL,"");
    }

    public void setMarketbaseurl(String url){
        spUtils.put(KEY_MARKETBASEURL,url);
    }

    public String getMarketbaseurl(){
        return spUtils.getString(KEY_MARKETBASEURL,"");
    }

    public void setYunshipeibaseurl(String url){
        spUtils.put(KEY_YUNSHIPEIBASEURL,url);
    }

    public String getYunshipeibaseurl(){
        return spUtils.getString(KEY_YUNSHIPEIBASEURL,"");
    }
}
