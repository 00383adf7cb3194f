/*
 * Same violation fields as the record model, but with fen and money kept as strings.
 */
package com.norberen.jiayuclient.persistence;

public class ViolationModel {
    public String date;
    public String area;
    public String act;
    public String code;
    public String fen;
    public String handled;
    public String money;
}
