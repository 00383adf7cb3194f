/*
 * Violation record in which fen and money are ints and the other fields are strings.
 */
package com.norberen.jiayuclient.persistence;

public class VioLationRecordModel {
    public String date;
    public String act;
    public String code;
    public String area;
    public String handled;
    public int fen;
    public int money;
}
