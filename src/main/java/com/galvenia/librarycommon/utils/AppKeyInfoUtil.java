package com.galvenia.librarycommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.LogFinalUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The signing public key of this app and of an apk file, as hex of the encoded key, so the two
 * can be compared with equals.
 */
public class AppKeyInfoUtil {

    /**
     * This app's signing key, or "" when it cannot be read.
     */
    public static String getPublicKeyInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String key = keyOf(info);
            return key == null ? "" : key;
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return "";
        }
    }

    /**
     * The apk's signing key, or null when the file is not a signed apk.
     */
    public static String getSignaturesFromApk(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            PackageInfo info = LibraryCommonManager.appContext.getPackageManager()
                    .getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            String key = keyOf(info);
            if (key != null) {
                return key;
            }
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
        // v1 (jar) signature, for systems whose archive parser returns no signatures
        try (JarFile jarFile = new JarFile(file)) {
            JarEntry entry = jarFile.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            InputStream is = jarFile.getInputStream(entry);
            byte[] buffer = new byte[8192];
            // the certificates are known only after the entry has been read to its end
            while (is.read(buffer) != -1) {
            }
            is.close();
            Certificate[] certificates = entry.getCertificates();
            if (certificates == null || certificates.length == 0) {
                return null;
            }
            return hex(certificates[0].getPublicKey().getEncoded());
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return null;
        }
    }

    private static String keyOf(PackageInfo info) throws Exception {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        Signature signature = info.signatures[0];
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
        return hex(certificate.getPublicKey().getEncoded());
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
