// Stand-in for the sandbox host library's key listener (com.galvenia.librarysbox); the sandbox host program is not part of this project.
package com.galvenia.librarysbox;

/** Told by the host when its account key has loaded and when it launches the app. */
public interface IPriKeyListener {

    void onKeyLoaded();

    void onLaunch();
}
