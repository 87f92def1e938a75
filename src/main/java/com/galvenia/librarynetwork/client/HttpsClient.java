/*
 * Wraps the OkHttpUtils request builders around two OkHttpClient instances, both built once by a
 * lazily created singleton. The default client depends on the commonConfig userCA flag: it uses
 * either a CA-file socket factory or the TLS context from getClient. The second client is always
 * built by getClient. Each public request method is synchronized, installs the client it needs
 * into OkHttpUtils' private mOkHttpClient field by reflection, then builds and runs the request.
 * LibraryNetworkManager.commonConfig must be set before the first getInstanse call, because the
 * constructor reads it. The installed client is shared global state in OkHttpUtils, so any direct
 * OkHttpUtils use sees whichever client the last call here left in place.
 */
package com.galvenia.librarynetwork.client;

import com.alibaba.fastjson.JSON;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.ssl.NiscHostnameVerifier;
import com.galvenia.librarynetwork.ssl.SSLUtils;
import com.galvenia.librarynetwork.ssl.TrustAnyTrustManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 封装了okhttp网络框架，处理HTTPS自签名或者CA证书，目前是默认使用https请求，注意CA名称
 */
public class HttpsClient {
    /**
     * Shared tag attached to almost every request so cancelAll can cancel them as a group;
     * requests from getFile(String, String, FileCallBack) carry the caller's tag instead and are
     * not reached by cancelAll.
     */
    private static final Object TAG = new Object();
    /**
     * volatile makes the double-checked locking in getInstanse publish a fully constructed
     * instance to other threads.
     */
    private static volatile HttpsClient instanse;
    /**
     * Client installed by setDefaultClient; it is built from the CA file when userCA is true,
     * otherwise it is built by getClient exactly like noSSLClient, but as a separate instance.
     */
    private OkHttpClient defaultClient;
    private OkHttpClient noSSLClient;
    /**
     * The object returned by initClient; both setters overwrite its mOkHttpClient field.
     */
    private OkHttpUtils okHttpUtils;

    /**
     * defaultClient is built before initClient so the OkHttpUtils singleton starts out holding it;
     * noSSLClient is built afterwards and only takes effect once setNoSSLClient swaps it in.
     */
    private HttpsClient() {
        Applog.systemOut("------HttpsClient----- " + LibraryNetworkManager.commonConfig.userCA);

        if (LibraryNetworkManager.commonConfig.userCA) {
            defaultClient = getSSlClient();
        } else {
            defaultClient = getClient();
        }
        okHttpUtils = OkHttpUtils.initClient(defaultClient);
        // 如果没有ssl验证过程，则在每次请求时，切换模式
        noSSLClient = getClient();
    }

    /**
     * Gets the socket factory from the context SSLUtils builds for CAName; any security or I/O
     * failure, such as an unreadable CA file, is rethrown unchecked, so the constructor and
     * therefore getInstanse fail. Hostnames are checked by the platform default HttpsURLConnection
     * verifier, and every timeout is 20 s.
     */
    private OkHttpClient getSSlClient() {
        SSLSocketFactory sslSocketFactory = null;
        try {

            sslSocketFactory = SSLUtils.getSSLCAContext(LibraryNetworkManager.commonConfig.CAName).getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory).
                hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .writeTimeout(20000L, TimeUnit.MILLISECONDS)
                .build();

        return okHttpClient;
    }

    /**
     * Builds a TLS context with no key managers, a TrustAnyTrustManager and a fresh SecureRandom,
     * then uses its socket factory together with a NiscHostnameVerifier; the timeouts match
     * getSSlClient at 20 s each.
     */
    private OkHttpClient getClient() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            LogFinalUtils.logForException(e);
            e.printStackTrace();
        }
        try {
            sslContext.init(null, new TrustManager[]{new TrustAnyTrustManager()}, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }

        return new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .writeTimeout(20000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslContext.getSocketFactory())
                .hostnameVerifier(new NiscHostnameVerifier())
                .build();
    }


    /**
     * Loading a KeyStore from a null stream creates an empty store protected by the given
     * password; an IOException from that load is rethrown as an AssertionError.
     */
    private KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }


    /**
     * The first call builds the clients from the config as it stands at that moment; later config
     * changes do not rebuild them.
     */
    public static HttpsClient getInstanse() {

        if (instanse == null) {
            synchronized (HttpsClient.class) {
                if (instanse == null) {
                    instanse = new HttpsClient();
                }
            }
        }
        return instanse;
    }

    /**
     * Writes defaultClient into OkHttpUtils' private mOkHttpClient by reflection; if the lookup or
     * write throws, the exception is only printed and whichever client was already installed keeps
     * serving requests.
     */
    private void setDefaultClient() {
        try {
            Field field = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            field.set(okHttpUtils, defaultClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reflective swap as setDefaultClient, but installs noSSLClient; it stays installed until
     * the next call that installs defaultClient.
     */
    private void setNoSSLClient() {
        try {
            Field field = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            field.set(okHttpUtils, noSSLClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends paramsMap as form parameters; exceptions thrown while building or starting the call
     * are logged here and never reach the callback.
     */
    public synchronized void post(String url, Map<String, String> paramsMap, Callback json) {
        setDefaultClient();
        try {
            OkHttpUtils.post().params(paramsMap).url(url)
                    .tag(TAG).build().execute(json);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }

    }

    /**
     * Serializes json with fastjson and posts it as application/json in UTF-8 on the default
     * client.
     */
    public synchronized void postJson(String url, Object json, Callback callback) {
        setDefaultClient();
        try {
            OkHttpUtils.postString().url(url)
                    .content(JSON.toJSONString(json))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .tag(TAG)
                    .build()
                    .execute(callback);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);

        }
    }


    /**
     * Same request as postJson, but sent on noSSLClient.
     */
    public synchronized void postJsonForNoSLL(String url, Object json, Callback callback) {

        setNoSSLClient();
        try {
            OkHttpUtils.postString().url(url)
                    .content(JSON.toJSONString(json))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .tag(TAG)
                    .build()
                    .execute(callback);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);

        }
    }


    /**
     * The body is sent as the given string without serialization; there is no try/catch, so
     * failures while building or starting the call propagate to the caller.
     */
    public synchronized void postJsonForFile(String url, String json, FileCallBack json2) {

        Applog.systemOut("-----postJsonForFile---- " + url + " " + json);
        setDefaultClient();
        OkHttpUtils.postString().url(url)
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .tag(TAG)
                .build()
                .execute(json2);

    }

    /**
     * Blocks until the response arrives while holding this object's lock, so every other method
     * here waits for it; the caller owns the returned Response and must close it.
     */
    public synchronized Response postSync(String url, Object json) throws IOException {
        setDefaultClient();
        return OkHttpUtils.postString().url(url)
                .content(JSON.toJSONString(json))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .tag(TAG)
                .build()
                .execute();
    }

    public synchronized void get(String url, Map<String, String> params, Callback json) {
        setDefaultClient();
        try {
            OkHttpUtils.get().url(url).params(params)
                    .tag(TAG).build().execute(json);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Same as get, but also attaches the given headers map to the request.
     */
    public synchronized void getWithHeader(String url, Map<String, String> params, Map<String, String> headers, Callback json) {
        setDefaultClient();
        try {
            OkHttpUtils.get().url(url).params(params)
                    .tag(TAG).headers(headers)
                    .build()
                    .execute(json);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Same request as get, but sent on noSSLClient.
     */
    public synchronized void getForNoSSL(String url, Map<String, String> params, Callback json) {
        setNoSSLClient();
        try {
            OkHttpUtils.get().url(url).params(params)
                    .tag(TAG).build().execute(json);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }


    /**
     * Uploads the file as the request body with the given headers on the default client; errors
     * are logged, not passed to the callback.
     */
    public synchronized void postFile(String url, File file, Map<String, String> headers, Callback json) {
        setDefaultClient();
        try {
            OkHttpUtils.postFile().url(url).file(file).headers(headers).tag(TAG).build().execute(json);

        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    public synchronized void getFile(String url, FileCallBack fileCallBack) {
        setDefaultClient();
        try {
            OkHttpUtils.get().url(url)
                    .tag(TAG)
                    .build()
                    .execute(fileCallBack);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Tagged with the caller's tag rather than TAG, so these downloads must be cancelled by that
     * tag through OkHttpUtils, not by cancelAll.
     */
    public synchronized void getFile(String tag, String url, FileCallBack fileCallBack) {
        setDefaultClient();
        try {
            OkHttpUtils.get().url(url)
                    .tag(tag)
                    .build()
                    .execute(fileCallBack);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }

    }


    /**
     * Builds the same request as getFile(url, fileCallBack) but without a try/catch, so build or
     * start failures reach the caller.
     */
    public synchronized void getFileBreakPoint(String url, FileCallBack fileCallBack) {
        setDefaultClient();
        OkHttpUtils
                .get()
                .url(url)
                .tag(TAG)
                .build()
                .execute(fileCallBack);
    }

    /**
     * Cancels every request carrying TAG through the OkHttpUtils singleton, after putting
     * defaultClient back in place.
     */
    public synchronized void cancelAll() {
        setDefaultClient();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }


}
