/*
 * Integer codes that FingerprintDialogFragment passes to its listener to say which authentication
 * flow ran.
 */
package com.galvenia.moduleapplock.fingerprint;

public class AuthType {
    /**
     * 验证设置或开启
     */
    public static final int TYPE_OPEN = 1 ;
    /**
     * 验证关闭
     */
    public static final int TYPE_CLOSE = 2 ;
}
