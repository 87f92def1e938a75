/*
 * Checks how CharacterParser spells contact names. Full spellings are upper-case pinyin and
 * initials keep one letter per Chinese character. A polyphonic first character takes its surname
 * reading. Latin letters and digits are kept and every other character is dropped. The section
 * letter that the contact lists take from the spelling is a letter or "#". Every test shares the
 * one parser returned by getInstanse.
 */
package com.galvenia.librarycommon.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pinyin spellings of contact names and the section letter the contact lists derive from them. */
@RunWith(RobolectricTestRunner.class)
public class CharacterParserTest {

    private final CharacterParser parser = CharacterParser.getInstanse();

    /** As the list presenters do: the spelling's first character, "#" for a digit or nothing. */
    private String sectionLetter(String name) {
        // A name with no kept characters spells as "", so "😀" gives "#". "110报警" spells with a
        // leading "1", so it also gives "#".
        String spell = parser.getSellingWithPolyphone(name);
        // isEmpty is checked before charAt(0), so an empty spelling never reaches charAt and
        // cannot throw StringIndexOutOfBoundsException.
        if (spell.isEmpty() || Character.isDigit(spell.charAt(0))) {
            return "#";
        }
        return spell.substring(0, 1);
    }

    @Test
    public void chineseNamesSpellInUpperCasePinyin() {
        assertEquals("ZHANGSAN", parser.getSellingWithPolyphone("张三"));
        assertEquals("ZS", parser.getSimpleSellingPolyphone("张三"));
        assertEquals("LVBU", parser.getSellingWithPolyphone("吕布"));
    }

    @Test
    public void polyphonicSurnameTakesItsSurnameReading() {
        assertEquals("ZENGXIAOXIAN", parser.getSellingWithPolyphone("曾小贤"));
        // 单 reads SHAN here only because it opens the name, as the first case shows for 曾.
        assertEquals("SHANTIANFANG", parser.getSellingWithPolyphone("单田芳"));
        // not at the start the common reading stays
        assertEquals("BUCENG", parser.getSellingWithPolyphone("不曾"));
    }

    @Test
    public void latinLettersAndDigitsAreKeptAndOtherCharactersDropped() {
        // Spaces and "-" are dropped, "Tom" is upper-cased, 李 becomes LI and the digit stays: TOM
        // + LI + 2.
        assertEquals("TOMLI2", parser.getSellingWithPolyphone(" Tom 李-2 "));
        // In the short form only the Chinese character is cut to its initial L; the Latin letters
        // keep all three characters.
        assertEquals("TOML2", parser.getSimpleSellingPolyphone("Tom 李-2"));
        assertEquals("", parser.getSellingWithPolyphone("😀!"));
        // A null name yields an empty string rather than an exception.
        assertEquals("", parser.getSimpleSellingPolyphone(null));
    }

    @Test
    public void sectionLetterIsAToZOrHash() {
        assertEquals("Z", sectionLetter("赵六"));
        assertEquals("A", sectionLetter("alice"));
        // "@" is dropped, so the spelling starts with B and the contact is filed under B, not "#".
        assertEquals("B", sectionLetter("@Bob"));
        assertEquals("#", sectionLetter("110报警"));
        assertEquals("#", sectionLetter("😀"));
    }
}
