package com.galvenia.moduleim;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The loopback XMPP server of the tests and the start: Debian's prosody with the repository's config
 * (src/host/resources/prosody/prosody.cfg.lua), data, pid and log in target/prosody. It is started
 * once per JVM as a child process on a free port, so no other run's server is taken, and it ends with
 * the JVM: the wrapper shell kills it when its standard input, a pipe from this JVM, closes, which
 * happens on a normal exit (shutdown hook) and when the JVM is killed.
 */
public final class ProsodyServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = freePort();
    public static final String DOMAIN = "mjt.test";
    /** The CA that issued the server certificate; the app loads it as the asset mjtca.pem. */
    public static final File CA_FILE = new File("src/main/assets/mjtca.pem");

    private static final Map<String, String> PASSWORDS = new java.util.HashMap<>();
    private static Process process;

    private ProsodyServer() {
    }

    public static synchronized void ensureRunning() throws Exception {
        if (process != null) {
            return;
        }
        File conf = new File(ProsodyServer.class.getResource("/prosody/prosody.cfg.lua").toURI());
        File dir = new File("target/prosody").getAbsoluteFile();
        deleteTree(dir);
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        ProcessBuilder builder = new ProcessBuilder("sh", "-c",
                "\"$0\" -F --config \"$1\" & p=$!; cat >/dev/null; kill $p 2>/dev/null; wait $p",
                prosodyBinary(), conf.getAbsolutePath());
        Map<String, String> env = builder.environment();
        env.put("MJT_XMPP_CONF", conf.getParentFile().getAbsolutePath());
        env.put("MJT_XMPP_DIR", dir.getAbsolutePath());
        env.put("MJT_XMPP_DOMAIN", DOMAIN);
        env.put("MJT_XMPP_PORT", String.valueOf(PORT));
        builder.redirectErrorStream(true);
        builder.redirectOutput(new File(dir, "stdout.log"));
        process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(ProsodyServer::stop));
        long deadline = System.currentTimeMillis() + 20000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                stop();
                throw new IllegalStateException("prosody did not start: " + read(new File(dir, "stdout.log"))
                        + read(new File(dir, "prosody.log")));
            }
            Thread.sleep(100);
        }
    }

    private static synchronized void stop() {
        if (process == null) {
            return;
        }
        try {
            process.getOutputStream().close();
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (IOException | InterruptedException e) {
            // the JVM is ending; destroy below
        }
        process.destroyForcibly();
        process = null;
    }

    private static String prosodyBinary() {
        File debian = new File("/usr/bin/prosody");
        return debian.canExecute() ? debian.getPath() : "prosody";
    }

    private static int freePort() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A trust manager that trusts only the test CA. */
    public static X509TrustManager trustManager() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        try (InputStream in = new FileInputStream(CA_FILE)) {
            int i = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + i++, certificate);
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    /** STARTTLS to the test server, as the app connects. */
    public static XMPPTCPConnectionConfiguration.Builder configBuilder() throws Exception {
        return XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN)
                .setHostAddress(InetAddress.getByName(HOST))
                .setPort(PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(trustManager())
                .setHostnameVerifier((hostname, session) -> true);
    }

    /**
     * Creates the account on the server (in-band registration). The server is this JVM's own, so
     * an account that a test world made before with another password (user ids of separate
     * backend stand-ins overlap) gets the new one.
     */
    public static synchronized void createAccount(String user, String password) throws Exception {
        String old = PASSWORDS.get(user);
        if (password.equals(old)) {
            return;
        }
        XMPPTCPConnection connection = new XMPPTCPConnection(configBuilder().build());
        try {
            connection.connect();
            if (old == null) {
                AccountManager.getInstance(connection).createAccount(Localpart.from(user), password);
            } else {
                connection.login(user, old);
                AccountManager.getInstance(connection).changePassword(password);
            }
            PASSWORDS.put(user, password);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static void deleteTree(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
