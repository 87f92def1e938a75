// Loopback HTTPS for the stand-ins of outside servers (standin.keyserver, standin.backend).
// At first use it makes a server certificate for 127.0.0.1 / localhost (EC P-256, made with
// BouncyCastle), signed by the test CA whose certificate the app ships as its trusted CA file
// (src/main/assets/mjtca.pem; its key is src/host/resources/prosody/mjtca.key, which also signs
// the XMPP server's certificate). Paths are read from the repository root, where the tests and
// the README's command run. The app accepts the servers the way its code implies, through that CA
// file (the engine's copy ships as src/main/assets/rootbase.cer, the name its config reads), so its
// own certificate and host name checks stay on.
package standin;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import fi.iki.elonen.NanoHTTPD;

public final class TlsSupport {

    private static final String CA_CERT = "src/main/assets/mjtca.pem";
    private static final String CA_KEY = "src/host/resources/prosody/mjtca.key";
    private static final char[] KEY_PASSWORD = "standin".toCharArray();
    private static X509Certificate caCert;
    private static X509Certificate serverCert;
    private static KeyPair serverKeys;
    private static SSLContext serverContext;

    private TlsSupport() {
    }

    /** The CA that signed every stand-in server certificate. */
    public static synchronized X509Certificate caCertificate() {
        init();
        return caCert;
    }

    /** The CA certificate in PEM form. */
    public static String caPem() {
        try {
            String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                    .encodeToString(caCertificate().getEncoded());
            return "-----BEGIN CERTIFICATE-----\n" + b64 + "\n-----END CERTIFICATE-----\n";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the CA certificate (PEM) to file, e.g. the app's trusted CA file. */
    public static void writeCaCertificate(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(caPem().getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** Server sockets that present the loopback certificate. */
    public static synchronized SSLServerSocketFactory serverSocketFactory() {
        init();
        return serverContext.getServerSocketFactory();
    }

    /** Turns a NanoHTTPD server into an HTTPS one; call before start(). */
    public static void makeSecure(NanoHTTPD server) {
        server.makeSecure(serverSocketFactory(), null);
    }

    /** A client context that trusts only the stand-in CA (for tests that talk to a stand-in). */
    public static SSLContext clientContext() {
        try {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("standin-ca", caCertificate());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), new SecureRandom());
            return ctx;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void init() {
        if (serverContext != null) {
            return;
        }
        try {
            SecureRandom random = new SecureRandom();
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(new ECGenParameterSpec("secp256r1"), random);
            serverKeys = gen.generateKeyPair();

            long now = System.currentTimeMillis();
            Date from = new Date(now - 3600_000L);
            Date to = new Date(now + 7L * 24 * 3600_000L);
            try (InputStream in = new FileInputStream(CA_CERT)) {
                caCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            String pem = new String(Files.readAllBytes(Paths.get(CA_KEY)), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PrivateKey caKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
            X500Name caName = X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());

            X509v3CertificateBuilder server = new JcaX509v3CertificateBuilder(caName,
                    new BigInteger(64, random), from, to, new X500Name("CN=127.0.0.1, O=standin"),
                    serverKeys.getPublic());
            server.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            server.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyAgreement));
            server.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                    new GeneralName(GeneralName.dNSName, "localhost")}));
            serverCert = new JcaX509CertificateConverter().getCertificate(
                    server.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));

            KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
            keys.load(null, null);
            keys.setKeyEntry("server", serverKeys.getPrivate(), KEY_PASSWORD, new Certificate[]{serverCert, caCert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, random);
            serverContext = ctx;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in TLS setup failed", e);
        }
    }
}
