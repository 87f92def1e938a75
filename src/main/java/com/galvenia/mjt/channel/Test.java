/*
 * Declares an empty class with no members or behaviour.
 */
package com.galvenia.mjt.channel;

public class Test {

}
