/*
 * Drives the security engine end to end through the EngineUtils singleton, against a key server
 * started fresh for each test, and checks who can read, decrypt or obtain what. setUp initialises
 * the library, starts the server, points the server config at its host and port, and only then
 * initialises the engine. tearDown stops the server. enrol runs the SMS-code then key-download
 * flow to create an account. loginAs switches the active user by rewriting the user config and
 * logging in again, so a test acting as several users must call it before each user's step. The
 * last tests reach CryptUtils, the EncryptData format-preserving calls and a first-use race on the
 * facade singletons.
 */
package com.galvenia.librarysecurityengine;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarysecurityengine.cipher.CryptUtils;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.velrolor.EncryptData;
import com.velrolor.EncryptFile;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.TwoFactorManager;
import com.velrolor.api.SecEngineException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.keyserver.KeyServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The security engine as the app uses it, through EngineUtils, against the key server stand-in
 * (reached through the server config the app builds from the user settings' IP and port, trusted
 * through the CA file the common config names).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineUtilsTest {

    /**
     * Used both to start the server and in every login's user config.
     */
    private static final String DOMAIN = "standin.example";
    private static final String PWD = "Secret#2024";
    /**
     * Static, so the counter keeps running across tests in one JVM even though each test restarts
     * the server; every phone number handed out is therefore distinct.
     */
    private static int nextPhone = 1000;

    private KeyServer server;
    /**
     * Taken once per test instance, before setUp, so it is the same object setUp initialises.
     */
    private final EngineUtils engine = EngineUtils.getInstance();

    @Before
    public void setUp() throws Exception {
        LibrarySecurityEngineManager.initLibrary(RuntimeEnvironment.getApplication());
        server = KeyServer.start(DOMAIN);
        // The port is passed with a leading colon, e.g. port 8443 becomes ":8443". The library
        // must already be initialised at this point.
        LibrarySecurityEngineManager.updateServerConfig(0, server.host(), ":" + server.port());
        // Run after the config update so the engine picks up this test's server address.
        assertTrue(engine.initSecurityEngine());
    }

    @After
    public void tearDown() {
        KeyServer.stop();
    }

    private static String newPhone() {
        // The first call gives "13800131000" (11 digits) and moves the counter to 1001.
        return "1380013" + (nextPhone++);
    }

    /** Login flow of the app: SMS code from the key server, then key download with it. */
    private String enrol() throws Exception {
        String phone = newPhone();
        // Makes the server issue a code for this phone; smsCode below reads that code back from
        // the server, so activation uses exactly what was sent.
        engine.getVerifyCode(phone, PWD);
        engine.activeMobileIdAndDownloadKey(phone, PWD, server.smsCode(phone));
        return phone;
    }

    private boolean loginAs(String phone, String password) {
        // loginEngine works from the user config, so phone, password and domain are all set here
        // before each login.
        LibrarySecurityEngineManager.updateUserConfig(phone, password, DOMAIN);
        return engine.loginEngine();
    }

    private static File file(String name, byte[] content) throws Exception {
        // Written into the app cache dir; FileOutputStream replaces any earlier content of the
        // same name.
        File f = new File(LibraryCommonManager.appContext.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    @Test
    public void messageIsReadByItsRecipientOnly() throws Exception {
        String a = enrol();
        String b = enrol();
        // c is enrolled but never addressed, so it serves as the outsider.
        String c = enrol();
        assertTrue(loginAs(a, PWD));
        String cms = engine.cryptCms(a, b, "hello B");
        // The ciphertext must not carry the plaintext word.
        assertFalse(cms.contains("hello"));

        assertTrue(loginAs(b, PWD));
        assertEquals("hello B", engine.decryptCms(b, cms));
        assertTrue(loginAs(c, PWD));
        // A non-recipient gets an empty string rather than an exception.
        assertEquals("", engine.decryptCms(c, cms));
    }

    @Test
    public void chatFileGoesToThePeerOnly() throws Exception {
        String a = enrol();
        String b = enrol();
        String c = enrol();
        byte[] photo = "photo bytes".getBytes(StandardCharsets.UTF_8);
        File local = new File(LibraryCommonManager.appContext.getCacheDir(), "local.jpg");
        File sent = new File(LibraryCommonManager.appContext.getCacheDir(), "sent.jpg.SM9");
        File received = new File(LibraryCommonManager.appContext.getCacheDir(), "received.jpg");
        // Clearing leftovers keeps a file from an earlier run from satisfying the asserts.
        local.delete();
        sent.delete();
        received.delete();

        assertTrue(loginAs(a, PWD));
        SecurityFileUtil.setFileEncrypt(photo, local.getPath());
        // Recipients are separated by semicolons; listing both b and a lets the sender read its
        // own copy, while c is left out.
        SecurityFileUtil.sm9EncryptASFileEx(a, b + ";" + a, local.getPath(), sent.getPath());

        assertTrue(loginAs(b, PWD));
        assertTrue(SecurityFileUtil.decryptFile(sent.getPath(), received.getPath()));
        assertArrayEquals(photo, SecurityFileUtil.getDecrtptFileByte(received.getPath()));
        // A destination that cannot be written is a failed decrypt.
        assertFalse(SecurityFileUtil.decryptFile(sent.getPath(), new File(received, "x").getPath()));
        assertTrue(loginAs(c, PWD));
        // c is not a recipient. A fresh output name keeps the earlier received file out of the
        // check.
        assertFalse(SecurityFileUtil.decryptFile(sent.getPath(), received.getPath() + "2"));
    }

    @Test
    public void encryptedFileNamesItsRecipientToOthers() throws Exception {
        String a = enrol();
        String b = enrol();
        File plain = file("report.doc", "contract".getBytes(StandardCharsets.UTF_8));
        File sealed = new File(plain.getParent(), "report.SM9.doc");
        assertTrue(loginAs(a, PWD));
        // a is the only recipient, so b below must be refused.
        engine.encrptP7File(a, a, plain.getPath(), sealed.getPath());

        assertTrue(loginAs(b, PWD));
        try {
            engine.decryptP7File(sealed.getPath(), plain.getPath() + ".out");
            fail("decrypted by a non-recipient");
        } catch (SecurityEngineException e) {
            // The engine's fixed message text is matched, not translated.
            assertTrue(e.getMessage().contains("需选择PKCS7的解码人"));
        }
        // The recipient list can be read even by a non-recipient. Entries begin with the phone
        // number followed by a colon.
        assertTrue(engine.getFileRecpList(sealed.getPath()).startsWith(a + ":"));

        assertTrue(loginAs(a, PWD));
        engine.decryptP7File(sealed.getPath(), plain.getPath() + ".out");
        assertEquals("contract", new String(Files.readAllBytes(new File(plain.getPath() + ".out").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void roomKeyIsGivenToMembersOnly() throws Exception {
        String a = enrol();
        String b = enrol();
        // Taking a number from newPhone makes the room id unique too.
        String room = "room" + newPhone();
        // Varargs member list; only a belongs to the room.
        server.setRoomMembers(room, a);

        assertTrue(loginAs(a, PWD));
        engine.ensureGroupKeyExists(room);
        // The room id serves as both sender and recipient, so the group key does the encryption.
        String cms = engine.cryptCms(room, room, "to the room");
        assertEquals("to the room", engine.decryptCms(room, cms));

        assertTrue(loginAs(b, PWD));
        try {
            engine.ensureGroupKeyExists(room);
            fail("room key given to a non-member");
        } catch (SecEngineException e) {
            assertEquals(900014, e.getStatus());
        }

        // An empty member list removes a from the room.
        server.setRoomMembers(room);
        assertTrue(loginAs(a, PWD));
        try {
            engine.ensureGroupKeyExists(room);
            fail("room key kept after leaving");
        } catch (SecEngineException e) {
            assertEquals(900014, e.getStatus());
        }
        // After leaving, even the former member cannot decrypt the earlier room message, so the
        // group key is not kept for reuse.
        assertEquals("", engine.decryptCms(room, cms));
    }

    @Test
    public void phoneNumberKeepsItsFormat() throws Exception {
        assertTrue(loginAs(enrol(), PWD));
        String encrypted = engine.encryptPhoneNumber("13812345678");
        // The result keeps the "138" prefix, then "*" and 8 digits. The message argument shows the
        // actual value if the match fails.
        assertTrue(encrypted, encrypted.matches("138\\*\\d{8}"));
        assertNotEquals("138*12345678", encrypted);
        assertEquals("13812345678", engine.decryptPhoneNumber(encrypted));
        // A plain number without the marker comes back unchanged.
        assertEquals("13812345678", engine.decryptPhoneNumber("13812345678"));
    }

    @Test
    public void wrongPasswordDoesNotOpenTheKeyStore() throws Exception {
        String a = enrol();
        assertFalse(loginAs(a, "not-the-password"));
        // A failed login does not prevent the right password from working afterwards.
        assertTrue(loginAs(a, PWD));
    }

    @Test
    public void memberStatusFollowsTheAccount() throws Exception {
        String phone = newPhone();
        // The expected codes trace the lifecycle: unknown 1, code sent 3, activated 0, disabled 2,
        // validity expired 4.
        assertEquals(1, engine.getMemberStatus(phone));
        engine.getVerifyCode(phone, PWD);
        assertEquals(3, engine.getMemberStatus(phone));
        engine.activeMobileIdAndDownloadKey(phone, PWD, server.smsCode(phone));
        assertEquals(0, engine.getMemberStatus(phone));

        server.setDisabled(phone, true);
        assertEquals(2, engine.getMemberStatus(phone));
        try {
            engine.getVerifyCode(phone, PWD);
            fail("code sent to a disabled account");
        } catch (SecEngineException e) {
            // Once an account is disabled, requesting a code fails as well as the status check.
            assertEquals(20105, e.getStatus());
        }
        server.setDisabled(phone, false);
        // Validity set one second in the past.
        server.setValidUntil(phone, System.currentTimeMillis() - 1000);
        assertEquals(4, engine.getMemberStatus(phone));
    }

    @Test
    public void deviceBoundElsewhereIsRefused() throws Exception {
        String a = enrol();
        // commonConfig is static, so this change outlives the test unless it is undone in the
        // finally block.
        LibrarySecurityEngineManager.commonConfig.deviceId = "another-device";
        try {
            assertTrue(engine.initSecurityEngine());
            engine.getVerifyCode(a, PWD);
            engine.activeMobileIdAndDownloadKey(a, PWD, server.smsCode(a));
            fail("key given to a second device");
        } catch (SecEngineException e) {
            assertEquals(20112, e.getStatus());
        } finally {
            // Restoring null and re-initialising puts the engine back on the default device for
            // later tests.
            LibrarySecurityEngineManager.commonConfig.deviceId = null;
            engine.initSecurityEngine();
        }
    }

    @Test
    public void serverPasswordChangeNeedsTheOldOne() throws Exception {
        String a = enrol();
        assertTrue(loginAs(a, PWD));
        try {
            engine.changeServerPassword(a, "wrong", "NewSecret#1");
            fail("password changed without the old one");
        } catch (SecurityEngineException e) {
            // Same status a wrong password gets from getVerifyCode after a reset.
            assertEquals(20102, e.getStatus());
        }
        engine.changeServerPassword(a, PWD, "NewSecret#1");
        // After the change, only the new password logs in.
        assertFalse(loginAs(a, PWD));
        assertTrue(loginAs(a, "NewSecret#1"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String a = enrol();
        // One-element array used as an out parameter; ForgetPassword sets flag[0], and this test
        // expects 1.
        int[] flag = new int[1];
        TwoFactorManager.getInstance().ForgetPassword(a, "", flag);
        assertEquals(1, flag[0]);
        // Uses the code the server issued for this phone during the ForgetPassword call.
        TwoFactorManager.getInstance().ResetMemberPwdByAuthCode(a, "Reset#2024", 1, "", server.smsCode(a));
        try {
            engine.getVerifyCode(a, PWD);
            fail("old password still accepted");
        } catch (SecEngineException e) {
            assertEquals(20102, e.getStatus());
        }
        engine.getVerifyCode(a, "Reset#2024");
    }

    @Test
    public void signatureIsVerifiedByTheServer() throws Exception {
        String a = enrol();
        assertTrue(loginAs(a, PWD));
        byte[] sig = engine.encryptSignData(a, "report_audio" + a + "1700000000");
        assertTrue(server.verify(a, ("report_audio" + a + "1700000000").getBytes(StandardCharsets.UTF_8), sig));
        // Changing one digit of the signed text makes verification fail.
        assertFalse(server.verify(a, ("report_audio" + a + "1700000001").getBytes(StandardCharsets.UTF_8), sig));
    }

    @Test
    public void localSecretsRoundTrip() throws Exception {
        // Byte length is taken in the default charset.
        assertEquals(16, CryptUtils.getStringRandom(16).getBytes().length);
        String pass = CryptUtils.changePass(LibraryCommonManager.appContext, PWD, "");
        assertNotEquals(PWD, pass);
        assertEquals(PWD, CryptUtils.decryptPass(LibraryCommonManager.appContext, pass, ""));
        // Decrypting with a different salt gives an empty string rather than an error.
        assertEquals("", CryptUtils.decryptPass(LibraryCommonManager.appContext, pass, "other salt"));
        // The phone number serves as the key input on both sides.
        assertEquals("db-pass", CryptUtils.decryptRandomPass("13800000000",
                CryptUtils.encryptRandomPass("13800000000", "db-pass")));
        assertEquals("gesture", CryptUtils.nativeDecrypt(LibraryCommonManager.appContext,
                CryptUtils.nativeEncrypt(LibraryCommonManager.appContext, "gesture")));
    }

    @Test
    public void formatPreservingDecryptUndoesItsOwnEncrypt() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] number = "13812345678".getBytes(StandardCharsets.US_ASCII);
        EncryptData data = EncryptData.getInstance();
        // A null array with length 0 is passed, and only the last argument differs between encrypt
        // (1) and decrypt (0). Each pair must round-trip the 11-digit number with the same key.
        byte[] encrypted = data.cryptFpeEncrypt(number, number.length, null, 0, key, key.length, 10, 1);
        assertArrayEquals(number, data.cryptFpeDecrypt(encrypted, encrypted.length, null, 0, key, key.length, 10, 0));
        encrypted = data.smCryptFpeEncrypt(number, number.length, null, 0, key, key.length, 10, 1);
        assertArrayEquals(number, data.smCryptFpeDecrypt(encrypted, encrypted.length, null, 0, key, key.length, 10, 0));
    }

    @Test
    public void encryptDataIsUsableByASecondThreadAtFirstUse() throws Exception {
        // null means neither thread threw anything other than SecurityEngineException.
        assertNull(useFromTwoThreadsAtFirstUse(EncryptData.class, "encryptData",
                () -> EncryptData.getInstance().genHashData(new byte[]{1}, 1)));
    }

    @Test
    public void encryptFileIsUsableByASecondThreadAtFirstUse() throws Exception {
        // The file does not exist, so an engine error is expected and tolerated; only other
        // throwables count.
        assertNull(useFromTwoThreadsAtFirstUse(EncryptFile.class, "encryptFile",
                () -> EncryptFile.getInstance().getFileRecpList(new File(LibraryCommonManager.appContext.getCacheDir(), "none.p7").getPath())));
    }

    /**
     * Puts a facade back as it is before its first use, then two threads use it: the first one is
     * held while it takes the engine, the second one goes on meanwhile. Returns what either threw,
     * other than an engine status.
     */
    private static Throwable useFromTwoThreadsAtFirstUse(Class<?> facade, String instanceField, Callable<?> use) throws Exception {
        // Clearing both static fields through reflection puts the facade back into its first-use
        // state. This requires fields with exactly these names.
        for (String name : new String[]{instanceField, "mSecurityEngine"}) {
            Field field = facade.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // Both threads run this same body. If both fail, the later failure overwrites the earlier
        // one in thrown.
        Runnable user = () -> {
            try {
                use.call();
            } catch (SecurityEngineException e) {
                // an engine answer, not a fault of the facade
            } catch (Throwable e) {
                thrown.set(e);
            }
        };
        Thread first = new Thread(user);
        Thread second = new Thread(user);
        synchronized (SecurityEngine.class) { // SecurityEngine.getInstance waits for this lock
            first.start();
            // Polls until the first thread is parked on the held lock, or has already finished.
            while (first.isAlive() && first.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            // Started while the first thread is still blocked. On leaving the synchronized block,
            // both threads are released together.
            second.start();
            while (second.isAlive() && second.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
        }
        // Both threads are joined before the result is read, so thrown holds every recorded
        // failure.
        first.join();
        second.join();
        return thrown.get();
    }
}
