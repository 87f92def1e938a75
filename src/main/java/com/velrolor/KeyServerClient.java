/*
 * Sends JSON POST requests to a fixed HTTPS base address and turns each reply into either a parsed
 * JSON object or a SecurityEngineException carrying a negative local code or the server's own
 * status. create checks the address and, when a CA file is given, builds a socket factory whose
 * trust store holds only that file's certificates. Each post opens its own connection, applies
 * that factory, sends the body with a fixed length and disconnects on every path. call is the
 * entry point: off the main thread it posts directly, and on it it hands the post to one shared
 * daemon worker thread and waits, so main-thread requests run one at a time.
 */
package com.velrolor;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The engine's link to the key server (the IBC server set with SetIBCServer): JSON requests over
 * HTTPS, answered with a JSON object whose "status" is 0 on success or the server's status code.
 * With a CA file set, only servers whose certificate chains to that CA are accepted; the host
 * name is checked either way. A call made on the main thread is carried out on a worker thread
 * (the caller still waits for it), as Android allows no network on the main thread.
 */
final class KeyServerClient {

    /**
     * Local failure codes, all negative so they differ from the success status 0. ERR_REMOTE
     * covers transport failures and interrupted waits. ERR_CA covers an unusable CA file and TLS
     * failures. ERR_BAD_ANSWER covers missing, unparsable or status-less replies.
     */
    static final int ERR_REMOTE = -101;
    static final int ERR_NO_SERVER = -102;
    static final int ERR_CA = -103;
    static final int ERR_BAD_ANSWER = -104;

    /**
     * Milliseconds: connecting may take up to 10 s and each read of the reply up to 20 s before
     * post reports ERR_REMOTE.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * One daemon thread shared by all clients, so main-thread calls queue behind each other and
     * the thread does not keep the process alive.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SecurityEngine-keyserver");
        t.setDaemon(true);
        return t;
    });

    private final String baseUrl;
    /**
     * Null means the connection keeps its default TLS setup, which trusts the system CAs.
     */
    private final SSLSocketFactory socketFactory;

    private KeyServerClient(String baseUrl, SSLSocketFactory socketFactory) {
        this.baseUrl = baseUrl;
        this.socketFactory = socketFactory;
    }

    /**
     * @param server "https://host:port" as the app builds it
     * @param caFile trusted CA certificate (PEM or DER), or null to use the system's trusted CAs
     */
    static KeyServerClient create(String server, String caFile) throws SecurityEngineException {
        if (server == null || !server.startsWith("https://") || server.length() <= "https://".length()) {
            throw new SecurityEngineException(ERR_NO_SERVER);
        }
        // One trailing slash is dropped so that a path beginning with "/" does not produce a
        // double slash.
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return new KeyServerClient(base, caFile != null ? trusting(caFile) : null);
    }

    private static SSLSocketFactory trusting(String caFile) throws SecurityEngineException {
        // Every certificate in the file goes into a fresh in-memory key store under the aliases
        // ca0, ca1 and so on, so a bundle of several CAs trusts each of them. The default trust
        // managers built over that store then take the place of the system CAs for this client.
        try (InputStream in = new FileInputStream(caFile)) {
            Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
            // A readable file that contains no certificate is treated like an unreadable one.
            if (certs.isEmpty()) {
                throw new SecurityEngineException(ERR_CA);
            }
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store; entries cannot be added before this call.
            trust.load(null, null);
            int i = 0;
            for (Certificate c : certs) {
                trust.setCertificateEntry("ca" + i++, c);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Key managers are null, so the client presents no certificate of its own.
            ctx.init(null, tmf.getTrustManagers(), GmCrypto.RANDOM);
            return ctx.getSocketFactory();
        } catch (SecurityEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new SecurityEngineException(ERR_CA);
        }
    }

    /** Posts body to path and returns the answer; a non-zero status is thrown. */
    JSONObject call(String path, JSONObject body) throws SecurityEngineException {
        // Any thread other than the main one posts directly on the caller's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return post(path, body);
        }
        // A checked exception thrown by the lambda surfaces from get() as the cause of an
        // ExecutionException.
        Future<JSONObject> answer = WORKER.submit(() -> post(path, body));
        try {
            return answer.get();
        } catch (ExecutionException e) {
            // The engine's own status, including a non-zero status from the server, passes through
            // unchanged. Any other failure, such as a runtime exception in post, becomes
            // ERR_REMOTE.
            if (e.getCause() instanceof SecurityEngineException) {
                throw (SecurityEngineException) e.getCause();
            }
            throw new SecurityEngineException(ERR_REMOTE);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
            throw new SecurityEngineException(ERR_REMOTE);
        }
    }

    private JSONObject post(String path, JSONObject body) throws SecurityEngineException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // The custom factory is applied only to HTTPS connections; with none set, the default
            // factory stays in place.
            if (socketFactory != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
            // Fixed-length streaming sends a Content-Length header and writes the body without the
            // connection buffering it.
            conn.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(payload);
            }
            int http = conn.getResponseCode();
            // For 400 and above the error stream is read, so a JSON error body still yields its
            // "status". getErrorStream can return null, which ends in ERR_BAD_ANSWER.
            InputStream in = http < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new SecurityEngineException(ERR_BAD_ANSWER);
            }
            JSONObject answer = new JSONObject(readAll(in));
            // A reply without "status" counts as ERR_BAD_ANSWER. For example, {"status":0} returns
            // the object, while {"status":12} throws 12.
            int status = answer.optInt("status", ERR_BAD_ANSWER);
            if (status != 0) {
                throw new SecurityEngineException(status);
            }
            return answer;
        } catch (javax.net.ssl.SSLException e) {
            throw new SecurityEngineException(ERR_CA);
        } catch (IOException e) {
            throw new SecurityEngineException(ERR_REMOTE);
        } catch (JSONException e) {
            throw new SecurityEngineException(ERR_BAD_ANSWER);
        } finally {
            // conn is null only when building the URL or opening the connection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads until the end of the stream and decodes the bytes as UTF-8; the stream is closed even
     * when a read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
