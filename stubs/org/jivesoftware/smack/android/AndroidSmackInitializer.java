// Stand-in for smack-android's AndroidSmackInitializer (org.jivesoftware.smack.android); on this build smack-java8 already sets Smack up for the JVM.
package org.jivesoftware.smack.android;

import android.content.Context;

/** Android-specific Smack setup; nothing is needed here. */
public class AndroidSmackInitializer {
    private AndroidSmackInitializer() {
    }

    public static void initialize(Context context) {
    }
}
