/*
 * Maps a follow-status code to its label: "0" or "3" gives the follow prompt, "1" followed, and
 * any other value mutual follow.
 */
package com.norberen.jiayu.activity.question_and_answer;

public class IsAttention {

    public static String isAttetion(String st) {
        String tes ;
        if (st.equals("0") || st.equals("3")) { // "3": the follow was just undone
            tes = "+关注";
        } else if (st.equals("1")) {
            tes = "已关注";
        } else {
            tes = "互相关注";
        }
        return tes;
    }

}
