/*
 * Joins the given strings into one text and colors each piece with the color at the same index.
 * instance() must run first, because it builds the buffer that setColor reads.
 */
package com.norberen.jiayu.merchant.widgts;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class MulticolorString {

    int[] color;
    String[] string;
    StringBuffer stringBuffer;

    public MulticolorString(int[] color, String[] string) {
        this.color = color;
        this.string = string;
    }

    public SpannableStringBuilder instance(){

        stringBuffer = new StringBuffer();
        for (int i=0;i<string.length;i++){
            stringBuffer.append(string[i]);
        }
        return setColor();
    }

    private SpannableStringBuilder setColor(){
        SpannableStringBuilder ssb = new SpannableStringBuilder(stringBuffer.toString());
        int begin = 0;
        for (int j=0;j<color.length;j++){
            // Piece j spans from the running offset for its own length; for example, "ab" and
            // "cde" get ranges [0,2) and [2,5). The loop runs over color, so string needs at least
            // as many entries.
            ssb.setSpan(new ForegroundColorSpan(color[j]), begin, begin+string[j].length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            begin += string[j].length();
        }
        return ssb;
    }
}
