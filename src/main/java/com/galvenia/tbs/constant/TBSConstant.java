/*
 * Intent extra keys and a schema string for the TBS file viewer; TBSFileViewActivity reads the
 * ENCRYPTION and FILE_BEAN extras.
 */
package com.galvenia.tbs.constant;

/**
 * 描述：TBS需要的定义的常量
 */
public final class TBSConstant {
    public static final String TBS = "com.galvenia.tbs.schema.tbsactivity";

    public static final String FILE_PATH = "FILE_PATH";
    public static final String ENCRYPTION = "ENCRYPTION";
    public static final String FILE_BEAN = "FILE_BEAN";
}
