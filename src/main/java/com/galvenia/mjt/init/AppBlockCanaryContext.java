package com.galvenia.mjt.init;

import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * Block detection settings of the app. It keeps BlockCanary's own defaults (a main-thread message
 * taking 1000 ms or more counts as a block, reports go to the blockcanary folder with a
 * notification).
 */
public class AppBlockCanaryContext extends BlockCanaryContext {
}
