/*
 * Declares a callback that takes no argument and returns no result, run through apply().
 */
package com.galvenia.librarycommon.functionservice;

public interface Function {
    void apply();
}
