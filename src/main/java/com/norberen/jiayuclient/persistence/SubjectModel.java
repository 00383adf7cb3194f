/*
 * Holds a service subject's details, including a list of picture entries, and offers a static
 * helper that parses it from JSON text with Gson.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SubjectModel implements Serializable{
    public String intro;
    public String icon;
    public String price;
    public String timeout;
    public String service_id;
    public String service_name;
    public String sell_num;
    public int time;
    public String effect;
    public List<PictureItemModel> img;
    public String service_pname;
    public String classid;
    public String sub_id;

    /**
     * Takes JSON text despite the parameter name; a new Gson parses it into a fresh instance on
     * each call.
     */
    public static SubjectModel fromJsonModel(String jsonObject) {
        Gson gs = new Gson();
        return gs.fromJson(jsonObject, SubjectModel.class);
    }
}
