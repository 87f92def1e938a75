package com.galvenia.librarynetwork.ssl;

import com.galvenia.librarycommon.LibraryCommonManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS contexts for the HTTPS client and the XMPP connection.
 */
public class SSLUtils {

    /**
     * A context that trusts only the CA certificates in the PEM asset caName (for example
     * "mjtca.pem").
     */
    public static SSLContext getSSLCAContext(String caName) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        try (InputStream in = LibraryCommonManager.appContext.getAssets().open(caName)) {
            int index = 0;
            for (Certificate certificate : certificateFactory.generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + index++, certificate);
            }
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext;
    }

    /**
     * A context that trusts every certificate (TrustAnyTrustManager).
     */
    public static SSLContext getSSlContext() throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new TrustAnyTrustManager()}, new SecureRandom());
        return sslContext;
    }
}
