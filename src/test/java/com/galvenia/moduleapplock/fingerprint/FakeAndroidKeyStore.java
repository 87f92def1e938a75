/*
 * Registers two JCA providers so keystore-backed code can run on a plain JVM. The first is named
 * AndroidKeyStore: its KeyGenerator makes random AES keys and files each under the alias taken
 * from a KeyGenParameterSpec, and its KeyStore reads them back by that alias. The second is
 * BouncyCastle. Generator and Store share the static KEYS map under the class lock. The generator
 * has to be initialised with a KeyGenParameterSpec before generateKey; otherwise its alias field
 * is still null. Load and store do nothing, so keys live only in memory until they are deleted or
 * the JVM exits.
 */
package com.galvenia.moduleapplock.fingerprint;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JVM has no "AndroidKeyStore": this provider keeps generated AES keys in memory by alias, and
 * BouncyCastle supplies the "AES/CBC/PKCS7Padding" cipher the fingerprint dialog asks for.
 */
public final class FakeAndroidKeyStore extends Provider {

    /**
     * Alias-to-key map shared by Generator and Store; every access holds the FakeAndroidKeyStore
     * class lock, the same lock the synchronized static install takes.
     */
    private static final Map<String, Key> KEYS = new HashMap<String, Key>();

    /**
     * Each provider is added only when its name is not registered yet, so calling this from every
     * test's setUp adds each one once.
     */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new FakeAndroidKeyStore());
        }
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private FakeAndroidKeyStore() {
        // The name has to be AndroidKeyStore, because that is the provider name that
        // KeyStore.getInstance and KeyGenerator.getInstance calls look up.
        super("AndroidKeyStore", 1.0, "in-memory AndroidKeyStore for tests");
        // These entries map the KeyStore and KeyGenerator service types to the nested classes by
        // class name, and JCA instantiates them reflectively. For that, the nested classes have to
        // stay public static with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // The only place alias is set; a params object of any other type throws
            // ClassCastException.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Always 16 random bytes, AES-128, whatever key size was requested, since the keysize
            // init ignores its argument.
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            synchronized (FakeAndroidKeyStore.class) {
                // put replaces any earlier key under the same alias, so generating again for an
                // alias swaps in the new key.
                KEYS.put(alias, key);
            }
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (FakeAndroidKeyStore.class) {
                return KEYS.get(alias);
            }
        }

        /**
         * No certificates are kept, so chain, certificate and creation-date lookups all return
         * null.
         */
        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        /**
         * Keys enter the store only through Generator; direct writes are refused.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (FakeAndroidKeyStore.class) {
                KEYS.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (FakeAndroidKeyStore.class) {
                // The enumeration is built over the live key set, not over a copy.
                return Collections.enumeration(KEYS.keySet());
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (FakeAndroidKeyStore.class) {
                return KEYS.containsKey(alias);
            }
        }

        @Override
        public int engineSize() {
            synchronized (FakeAndroidKeyStore.class) {
                return KEYS.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every stored entry is a key, so the key-entry test and the contains test give the
            // same answer.
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Loading and storing do nothing, so KeyStore.load(null) succeeds and the map is never
         * written out.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
