package com.galvenia.moduleimui.widget.sortlist;

import java.util.Comparator;

/**
 * Orders an A-Z list: by section letter, with "#" (and any other non-letter section) after Z,
 * then by whole spelling within a section. Letters compare without regard to case; a missing
 * letter or spelling counts as "#" or "".
 */
public class BaseComparator<T> implements Comparator<BaseSortModel<T>> {

    @Override
    public int compare(BaseSortModel<T> o1, BaseSortModel<T> o2) {
        String letter1 = section(o1.firstLetter);
        String letter2 = section(o2.firstLetter);
        if (!letter1.equals(letter2)) {
            if ("#".equals(letter1)) {
                return 1;
            }
            if ("#".equals(letter2)) {
                return -1;
            }
            return letter1.compareTo(letter2);
        }
        String spell1 = o1.wholeSpell == null ? "" : o1.wholeSpell.toUpperCase();
        String spell2 = o2.wholeSpell == null ? "" : o2.wholeSpell.toUpperCase();
        return spell1.compareTo(spell2);
    }

    private static String section(String firstLetter) {
        if (firstLetter == null || firstLetter.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(firstLetter.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
