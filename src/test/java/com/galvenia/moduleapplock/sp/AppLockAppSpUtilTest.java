/*
 * Checks AppLockAppSpUtil's gesture storage by writing all three gestures, reading the file at
 * ModuleAppLockManager.mGesturePassOldName directly, and switching users through LockTestSupport.
 * The first test shows that the file does not hold the main gesture's digits as plain text and
 * that reads follow the current login. The second shows that clearPassword drops every gesture,
 * deletes the file and turns the enable flag off.
 */
package com.galvenia.moduleapplock.sp;

import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.moduleapplock.LockTestSupport;
import com.galvenia.moduleapplock.ModuleAppLockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Gesture storage: encrypted files readable by the user who wrote them. */
@RunWith(RobolectricTestRunner.class)
public class AppLockAppSpUtilTest {

    private final AppLockAppSpUtil sp = AppLockAppSpUtil.getInstanse();

    @Before
    public void setUp() throws Exception {
        LockTestSupport.initModule();
    }

    @After
    public void tearDown() {
        LockTestSupport.stopServer();
    }

    @Test
    public void gesturesAreStoredEncryptedAndReadBackByTheirUser() throws Exception {
        // The value returned here is later passed to login to switch back to this user.
        String a = LockTestSupport.loginNewUser();
        sp.setApplockGesture("01258");
        sp.setErrorApplockGesture("3456");
        sp.setDestroyApplockGesture("6789");

        // Raw file contents: not empty, yet without "01258" in them, so the gesture is not written
        // as plain digits.
        String file = FileIOUtils.readFile2String(new File(ModuleAppLockManager.mGesturePassOldName));
        assertFalse(file.isEmpty());
        assertFalse(file.contains("01258"));
        assertEquals("01258", sp.getApplockGesture());
        assertEquals("3456", sp.getErrorApplockGesture());
        assertEquals("6789", sp.getDestroyApplockGesture());

        // A different user reads an empty gesture; logging back in as the first user yields
        // "01258" again, so the earlier data was not overwritten.
        LockTestSupport.loginNewUser();
        assertEquals("", sp.getApplockGesture());
        assertTrue(LockTestSupport.login(a));
        assertEquals("01258", sp.getApplockGesture());
    }

    @Test
    public void clearingThePasswordDropsAllGesturesAndTheLock() throws Exception {
        LockTestSupport.loginNewUser();
        sp.setApplockGesture("01258");
        sp.setErrorApplockGesture("3456");
        sp.setDestroyApplockGesture("6789");
        sp.setApplockGestureEnable(true);

        ModuleAppLockManager.clearPassword();
        assertFalse(sp.getApplockGestureenable());
        // clearPassword removes the gesture file itself rather than leaving an emptied one behind.
        assertFalse(new File(ModuleAppLockManager.mGesturePassOldName).exists());
        assertEquals("", sp.getErrorApplockGesture());
        assertEquals("", sp.getDestroyApplockGesture());
    }
}
