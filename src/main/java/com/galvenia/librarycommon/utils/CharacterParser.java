package com.galvenia.librarycommon.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音，用于联系人排序、分组字母和搜索。
 * Results are upper case and keep only A-Z and 0-9: Chinese characters become their pinyin (ü as
 * V), ASCII letters and digits are kept, everything else is dropped. So the first character of a
 * spelling is A-Z, a digit, or there is none, which callers turn into "#".
 * A polyphonic character takes pinyin4j's first reading, except at the start of a name, where
 * the surname reading is used (曾 ZENG, 单 SHAN, ...).
 */
public class CharacterParser {

    private static volatile CharacterParser instanse;

    /**
     * Surname readings of polyphonic characters that differ from pinyin4j's first reading.
     */
    private static final Map<Character, String> SURNAMES = new HashMap<>();

    static {
        SURNAMES.put('单', "SHAN");
        SURNAMES.put('曾', "ZENG");
        SURNAMES.put('解', "XIE");
        SURNAMES.put('仇', "QIU");
        SURNAMES.put('朴', "PIAO");
        SURNAMES.put('区', "OU");
        SURNAMES.put('查', "ZHA");
        SURNAMES.put('盖', "GE");
        SURNAMES.put('乐', "YUE");
        SURNAMES.put('缪', "MIAO");
        SURNAMES.put('覃', "QIN");
        SURNAMES.put('重', "CHONG");
        SURNAMES.put('种', "CHONG");
        SURNAMES.put('长', "CHANG");
    }

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstanse() {
        if (instanse == null) {
            synchronized (CharacterParser.class) {
                if (instanse == null) {
                    instanse = new CharacterParser();
                }
            }
        }
        return instanse;
    }

    /**
     * Whole spelling, e.g. "张三" gives "ZHANGSAN", "曾小贤" gives "ZENGXIAOXIAN", "Tom 2" gives
     * "TOM2". null or a text with nothing to spell gives "".
     */
    public String getSellingWithPolyphone(String text) {
        return spell(text, false);
    }

    /**
     * Initials of the Chinese characters, other letters and digits kept whole, e.g. "张三" gives
     * "ZS" and "张Tom" gives "ZTOM". null gives "".
     */
    public String getSimpleSellingPolyphone(String text) {
        return spell(text, true);
    }

    private String spell(String text, boolean initialsOnly) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String trimmed = text.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(Character.toUpperCase(c));
                continue;
            }
            String pinyin = pinyinOf(c, i == 0);
            if (pinyin != null && pinyin.length() > 0) {
                builder.append(initialsOnly ? pinyin.substring(0, 1) : pinyin);
            }
        }
        return builder.toString();
    }

    private String pinyinOf(char c, boolean first) {
        if (first && SURNAMES.containsKey(c)) {
            return SURNAMES.get(c);
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings == null || readings.length == 0) {
                return null;
            }
            return readings[0].replaceAll("[^A-Z]", "");
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
