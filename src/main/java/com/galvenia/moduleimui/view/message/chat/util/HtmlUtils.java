package com.galvenia.moduleimui.view.message.chat.util;

import android.text.SpannableString;
import android.text.Spanned;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.moduleimui.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message text with emoji: the input bar writes an emoji as its code "[emoji_NN]" (NN = 01 to the
 * number of EMOJI_IDS), which travels in the text; shown text gets the picture in its place.
 */
public class HtmlUtils {

    /** The emoji pictures, in the order of the emoji panel; emoji_NN is EMOJI_IDS[NN - 1]. */
    public static final int[] EMOJI_IDS = {
            R.drawable.chat_emoji_01, R.drawable.chat_emoji_02, R.drawable.chat_emoji_03, R.drawable.chat_emoji_04,
            R.drawable.chat_emoji_05, R.drawable.chat_emoji_06, R.drawable.chat_emoji_07, R.drawable.chat_emoji_08};

    private static final Pattern EMOJI = Pattern.compile("\\[emoji_(\\d{2})\\]");

    /** The code the input bar inserts for the emoji at position index of EMOJI_IDS. */
    public static String getEmojiCode(int index) {
        return String.format(Locale.US, "[emoji_%02d]", index + 1);
    }

    /**
     * The text with each known emoji code drawn as its picture when withEmoji, else the text as it
     * is. Unknown codes stay text.
     */
    public static CharSequence transform200SpanString(String text, boolean withEmoji) {
        if (text == null) {
            return "";
        }
        if (!withEmoji) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = EMOJI.matcher(text);
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1)) - 1;
            if (index >= 0 && index < EMOJI_IDS.length) {
                spannable.setSpan(new MyImageSpan(LibraryCommonManager.appContext, EMOJI_IDS[index]),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
