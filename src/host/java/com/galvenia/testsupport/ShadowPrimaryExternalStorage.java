package com.galvenia.testsupport;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The host's part of the device's storage under Robolectric: a device always has its primary
 * external storage, which Environment.isExternalStorageManager() and others read as the first
 * of the user's external folders; Robolectric lists none unless a test adds one, so that read
 * fails. Here the primary one is Robolectric's external storage folder. Set for every test in
 * robolectric.properties.
 */
@Implements(className = "android.os.Environment$UserEnvironment", isInAndroidSdk = false)
public class ShadowPrimaryExternalStorage extends ShadowEnvironment.ShadowUserEnvironment {

    @Implementation
    @Override
    protected File[] getExternalDirs() {
        File[] added = super.getExternalDirs();
        return added.length > 0 ? added : new File[]{Environment.getExternalStorageDirectory()};
    }
}
