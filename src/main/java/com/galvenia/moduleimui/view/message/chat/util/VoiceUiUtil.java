package com.galvenia.moduleimui.view.message.chat.util;

import com.galvenia.librarycommon.LibraryCommonManager;

/**
 * Sizes of the voice bubble.
 */
public class VoiceUiUtil {
    private static final int MIN_WIDTH_DP = 70;
    private static final int MAX_WIDTH_DP = 200;
    private static final int MAX_SECONDS = 60;

    /**
     * The bubble width in pixels for a clip of that many seconds: 70 dp for up to a second, growing
     * evenly to 200 dp at 60 s and more.
     */
    public static int getVoiceViewWidth(int seconds) {
        int s = Math.max(1, Math.min(seconds, MAX_SECONDS));
        float dp = MIN_WIDTH_DP + (MAX_WIDTH_DP - MIN_WIDTH_DP) * (s - 1) / (float) (MAX_SECONDS - 1);
        float density = LibraryCommonManager.appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
