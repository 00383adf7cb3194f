package com.norberen.jiayuclient.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class RichTextUtil {

    /**
     * Colours the characters from start (inclusive) to end (exclusive) and returns the same
     * string, so calls can be chained over several ranges.
     */
    public static SpannableString SpannableString(int color, int start, int end, SpannableString text) {
        text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
