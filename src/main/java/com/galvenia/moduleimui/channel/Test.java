/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvenia.moduleimui.channel;

 public class Test {

}
