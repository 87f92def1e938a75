/*
 * Checks that ToastUtils hands a toast shown from a worker thread to the main looper, and shows a
 * string-resource toast at once when called on the main thread. Each test first initialises
 * LibraryCommonManager with the Robolectric application.
 */
package com.galvenia.librarycommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Before
    public void setUp() {
        LibraryCommonManager.initLibrary(RuntimeEnvironment.getApplication());
    }

    @Test
    public void toastFromAWorkerThreadShowsOnTheMainThread() throws Exception {
        Thread worker = new Thread(() -> ToastUtils.showShortToast("saved"));
        worker.start();
        worker.join();
        // join only waits for the worker to post the toast. The main looper has not run it yet, so
        // no toast exists.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Running the main looper executes the posted task, and only then does the toast appear.
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resourceToastOnTheMainThreadShowsAtOnce() {
        // Robolectric runs the test body on the main thread, so this toast needs no looper idling.
        ToastUtils.showLongToastSafe(R.string.permission_setting);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_setting),
                ShadowToast.getTextOfLatestToast());
    }
}
