/*
 * Plain record of a subject's id, name, icon, price, timeout and classid, all strings.
 */
package com.norberen.jiayuclient.persistence;

public class SimpleSubjectModel {
    public String id;
    public String name;
    public String icon;
    public String price;
    public String timeout;
    public String classid;
}
