/*
 * Declares the operations a host module supplies as the SBox service, which FunctionServiceManager
 * stores for the rest of the code. It covers startup through setInit, update checks, log upload,
 * account exit, app listing and launching, token access, server configuration and UI hooks.
 * Results that may arrive later come back through the nested callback interfaces or
 * IUpdateAppInterface, while simple lookups return directly. ServiceConfig, SBoxInfo and AppInfo
 * are mutable data holders passed across this boundary; they have no validation, so any value set
 * is kept as given.
 */
package com.galvenia.librarycommon.functionservice;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.galvenia.librarycommon.imp.DoubleConsumer;

import java.util.List;

public interface ISBoxFunctionService {

    /**
     * Callback type that setInit accepts. It carries no data and only signals the connection
     * event.
     */
    interface IServiceConnection{
        void onServiceConnected();
    }

    void setInit(IServiceConnection connection);

    /**
     * Reports through the given IUpdateAppInterface instead of a return value, so the outcome
     * arrives by onSuccess, onFailed or onNoUpdate.
     */
    void checkUpdate(IUpdateAppInterface updateAppInterface);

    void uploadLog();

    String getAppName();

    String getAppVersion();

    // 退出账号
    void exitAccount(String channel, boolean kickedOut);

    void marketBindService();

    /**
     * Two-outcome callback whose success case carries no data.
     */
    interface UpdateAppCallback{
        void onSuccess();

        void onFail();
    }

    /**
     * Callback for getInstalledApp. On success it delivers the list of AppInfo entries.
     */
    interface InstallAppCallback{
        void onSuccess(List<AppInfo> installedApps);

        void onFail();
    }

    /**
     * Two-outcome callback whose success case delivers an SBoxInfo.
     */
    interface SBoxInfoCallback{
        void onSuccess(SBoxInfo sBoxInfo);

        void onFail();
    }

    String getHostChannel();

    void showUserDisableTipsDialog();

    void openInstallApp(String packageName);

    // 获取手机中已安装的app
    void getInstalledApp(InstallAppCallback installAppCallback);

    /**
     * Pairs with setNtlsServer below to read and replace the same ServiceConfig.
     */
    ServiceConfig getNtlsServer();

    void setNtlsServer(ServiceConfig nitSCServer);

    String getToken();

    String getAcessToken();

    /**
     * The token comes back through the DoubleConsumer rather than as a return value.
     */
    void getMarketToken(String appId, DoubleConsumer doubleConsumer);

    void openWebApp(String appID, String appName);

    /**
     * Both this and getSmallInfo take a domain and return an SBoxInfo directly, with no callback.
     */
    SBoxInfo saveSBoxInfo(String domain);

    SBoxInfo getSmallInfo(String domain);

    void unInstallApps();

    /**
     * Returns a support-library Fragment so the host screen can embed it.
     */
    Fragment getHomeFragment();

    void setTextSizeLevel(int level);

    String getAidlData();

    /**
     * Plain holder for server addresses and connection options. The no-argument constructor leaves
     * the strings null, ntlsPort, cipherAlg and protocol at 0, and compressed false until the
     * setters run.
     */
    class ServiceConfig {

        private String ibcAddress;
        private String ssoAddress;
        private String ntlsAddress;
        private int ntlsPort;
        private int cipherAlg;
        private int protocol;
        private boolean compressed;

        public ServiceConfig(){

        }

        public String getIbcAddress() {
            return ibcAddress;
        }

        public void setIbcAddress(String ibcAddress) {
            this.ibcAddress = ibcAddress;
        }

        public String getSsoAddress() {
            return ssoAddress;
        }

        public void setSsoAddress(String ssoAddress) {
            this.ssoAddress = ssoAddress;
        }

        public String getNtlsAddress() {
            return ntlsAddress;
        }

        public void setNtlsAddress(String ntlsAddress) {
            this.ntlsAddress = ntlsAddress;
        }

        public int getNtlsPort() {
            return ntlsPort;
        }

        public void setNtlsPort(int ntlsPort) {
            this.ntlsPort = ntlsPort;
        }

        public int getCipherAlg() {
            return cipherAlg;
        }

        public void setCipherAlg(int cipherAlg) {
            this.cipherAlg = cipherAlg;
        }

        public int getProtocol() {
            return protocol;
        }

        public void setProtocol(int protocol) {
            this.protocol = protocol;
        }

        public boolean isCompressed() {
            return compressed;
        }

        public void setCompressed(boolean compressed) {
            this.compressed = compressed;
        }

        @Override
        public String toString() {
            // Prints all seven fields, with string values wrapped in single quotes.
            return "ServiceConfig{" +
                    "ibcAddress='" + ibcAddress + '\'' +
                    ", ssoAddress='" + ssoAddress + '\'' +
                    ", ntlsAddress='" + ntlsAddress + '\'' +
                    ", ntlsPort=" + ntlsPort +
                    ", cipherAlg=" + cipherAlg +
                    ", protocol=" + protocol +
                    ", compressed=" + compressed +
                    '}';
        }
    }

    /**
     * Plain holder for connection and file-path settings tied to a domain. Every field starts as
     * null, 0 or false until its setter is called.
     */
    class SBoxInfo {

        private String url;
        private int port;
        private String phone;
        private String password;
        private String paramPath;
        private String keyPath;
        private String domain;
        private String configIniPath;
        private String exchangeIp;
        private String signIp;
        private String signServerIp;
        /**
         * Exposed as isUnionKey() and setUnionKey(), the usual boolean-property naming form.
         */
        private boolean isUnionKey;
        private String serialString;
        private String feedBaseUrl;
        private String marketBaseUrl;
        private String yunshipeiUrl;

        /**
         * These three union paths have getters and setters but are not printed by toString.
         */
        private String unionParamPath;
        private String unionKeyPath;
        private String unionRelationPath;

        public SBoxInfo() {}

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getParamPath() {
            return paramPath;
        }

        public void setParamPath(String paramPath) {
            this.paramPath = paramPath;
        }

        public String getKeyPath() {
            return keyPath;
        }

        public void setKeyPath(String keyPath) {
            this.keyPath = keyPath;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getSignIp() {
            return signIp;
        }

        public void setSignIp(String signIp) {
            this.signIp = signIp;
        }

        /**
         * Lists sixteen fields, from url through yunshipeiUrl. The three union path fields are
         * left out, so they never appear in this string.
         */
        @Override
        public String toString() {
            return "SBoxInfo{" +
                    "url='" + url + '\'' +
                    ", port=" + port +
                    ", phone='" + phone + '\'' +
                    ", password='" + password + '\'' +
                    ", paramPath='" + paramPath + '\'' +
                    ", keyPath='" + keyPath + '\'' +
                    ", domain='" + domain + '\'' +
                    ", configIniPath='" + configIniPath + '\'' +
                    ", exchangeIp='" + exchangeIp + '\'' +
                    ", signIp='" + signIp + '\'' +
                    ", signServerIp='" + signServerIp + '\'' +
                    ", isUnionKey=" + isUnionKey +
                    ", serialString='" + serialString + '\'' +
                    ", feedBaseUrl='" + feedBaseUrl + '\'' +
                    ", marketBaseUrl='" + marketBaseUrl + '\'' +
                    ", yunshipeiUrl='" + yunshipeiUrl + '\'' +
                    '}';
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getConfigIniPath() {
            return configIniPath;
        }

        public void setConfigIniPath(String configIniPath) {
            this.configIniPath = configIniPath;
        }

        public String getExchangeIp() {
            return exchangeIp;
        }

        public void setExchangeIp(String exchangeIp) {
            this.exchangeIp = exchangeIp;
        }

        public String getSignServerIp() {
            return signServerIp;
        }

        public void setSignServerIp(String signServerIp) {
            this.signServerIp = signServerIp;
        }

        public boolean isUnionKey() {
            return isUnionKey;
        }

        public void setUnionKey(boolean unionKey) {
            isUnionKey = unionKey;
        }

        public String getSerialString() {
            return serialString;
        }

        public void setSerialString(String serialString) {
            this.serialString = serialString;
        }

        public String getFeedBaseUrl() {
            return feedBaseUrl;
        }

        public void setFeedBaseUrl(String feedBaseUrl) {
            this.feedBaseUrl = feedBaseUrl;
        }

        public String getMarketBaseUrl() {
            return marketBaseUrl;
        }

        public void setMarketBaseUrl(String marketBaseUrl) {
            this.marketBaseUrl = marketBaseUrl;
        }

        public String getYunshipeiUrl() {
            return yunshipeiUrl;
        }

        public void setYunshipeiUrl(String yunshipeiUrl) {
            this.yunshipeiUrl = yunshipeiUrl;
        }

        public String getUnionParamPath() {
            return unionParamPath;
        }

        public void setUnionParamPath(String unionParamPath) {
            this.unionParamPath = unionParamPath;
        }

        public String getUnionKeyPath() {
            return unionKeyPath;
        }

        public void setUnionKeyPath(String unionKeyPath) {
            this.unionKeyPath = unionKeyPath;
        }

        public String getUnionRelationPath() {
            return unionRelationPath;
        }

        public void setUnionRelationPath(String unionRelationPath) {
            this.unionRelationPath = unionRelationPath;
        }
    }

    /**
     * Describes one entry shown in an app list. It holds either an in-memory Bitmap icon or an
     * iconUrl, plus a type code.
     */
    class AppInfo{

        /**
         * Values meant for the type field. setType accepts any int, so nothing limits it to 0, 1
         * or 2.
         */
        public static final int TYPE_INSTALLED = 0;
        public static final int TYPE_WEB = 1;
        public static final int TYPE_GROUP_HELPER = 2;

        private String packageName;
        private String name;
        private Bitmap icon;
        private String iconUrl;
        private int type;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Bitmap getIcon() {
            return icon;
        }

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    void setMjtLoginState(boolean state, boolean isSuccess);

    void refreshToken();

    void inCallActivityLoad(String userNumber);

    void sboxMainViewLoaded();

}
