/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvenia.moduleuserui.channel;

public class Test {
}
