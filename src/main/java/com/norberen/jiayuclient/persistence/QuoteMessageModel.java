/*
 * Carries a single integer bid count; the empty constructor leaves it zero.
 */
package com.norberen.jiayuclient.persistence;

public class QuoteMessageModel {
    public int bidCount;
    public QuoteMessageModel(){
    }
}
