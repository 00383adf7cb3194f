/*
 * Plain data holder with name, server id, intro and a numeric price.
 */
package com.norberen.jiayuclient.persistence;

public class QuickWashSubjectModel {
    public String  name;
    public String server_id;
    public double price;
    public String intro;

}
