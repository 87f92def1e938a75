// Stand-in for the sandbox host library's entry point (com.galvenia.librarysbox); the sandbox host program is not part of this project.
package com.galvenia.librarysbox;

/** Holds the one key listener that SboxService registers; SBoxFunctionServiceImp tells it the host's news. */
public class LibrarySBoxManager {

    static IPriKeyListener priKeyListener;

    public static void registerPriKeyListener(IPriKeyListener listener) {
        priKeyListener = listener;
    }

    public static void unRegisterPriKeyListener() {
        priKeyListener = null;
    }
}
