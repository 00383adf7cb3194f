/*
 * Plain public-field record; every value is a string except is_server, which is an int.
 */
package com.norberen.jiayuclient.persistence;

public class RequirementSubjectModel {
    public String category_id;
    public String price;
    public String time;
    public int is_server;
    public String bidding_id;
    public String server_name;
}
