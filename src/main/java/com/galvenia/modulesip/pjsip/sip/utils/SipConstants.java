/*
 * Codec identifiers written as "name/clock-rate" strings, the form SDP rtpmap lines use; they are
 * public static fields, read without creating an instance.
 */
package com.galvenia.modulesip.pjsip.sip.utils;

public class SipConstants {
    //编码格式
    static public String PCMU_8000  = "PCMU/8000";
    static public String PCMA_8000  = "PCMA/8000";
    static public String G722_16000 = "G722/16000";

    /**
     * Case differs between entries ("opus", "speex" are lowercase), so any case-sensitive
     * comparison must use these exact spellings.
     */
    static public String OPUS_48000 = "opus/48000";
    static public String AMR_WB_16000="AMR-WB/16000";
    static public String ISAC_16000 = "ISAC/16000";
    static public String ISAC_32000 = "ISAC/32000";

    static public String AMR_8000   = "AMR/8000";
    static public String ILBC_8000  = "ILBC/8000";
    static public String GSM_8000   = "GSM/8000";
    static public String SPEEX_8000  = "speex/8000";
    static public String SPEEX_16000 = "speex/16000";
    static public String SPEEX_32000 = "speex/32000";
    /**
     * Each SILK clock rate is a separate identifier.
     */
    static public String SILK_8000   = "SILK/8000";
    static public String SILK_12000  = "SILK/12000";
    static public String SILK_16000  = "SILK/16000";
    static public String SILK_24000  = "SILK/24000";
}
