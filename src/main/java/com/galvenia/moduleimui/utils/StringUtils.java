package com.galvenia.moduleimui.utils;

/**
 * Text helpers of the chat screens.
 */
public class StringUtils {

    private static final String[][] ENTITIES = {
            {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&#39;", "'"}, {"&apos;", "'"}, {"&nbsp;", " "},
            {"&amp;", "&"}};

    /**
     * Message text as the user wrote it: the HTML entities other clients may send it with
     * (&amp;lt; &amp;gt; &amp;quot; &amp;#39; &amp;apos; &amp;nbsp; &amp;amp;) become their characters, &amp;amp; last so
     * "&amp;amp;lt;" stays "&amp;lt;". Null gives "".
     */
    public static String replaceSpecialChar(String text) {
        if (text == null) {
            return "";
        }
        for (String[] entity : ENTITIES) {
            text = text.replace(entity[0], entity[1]);
        }
        return text;
    }
}
