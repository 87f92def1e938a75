/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.galvenia.moduleim.channel;

public class Test {
}
