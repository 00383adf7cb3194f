/*
 * Holds one user's profile as plain public fields that Gson fills by matching JSON member names to
 * field names, so the snake_case names must stay as they are; albums is read as a list of picture
 * entries.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public class PersonalInfoModel {
    public String brand_icon;
    public String cart_model;
    public String header;
    public String driving_exp;
    public String gender;
    public String haunts;
    public String id;
    public String interests;
    public String nick_name;
    public String personal_description;
    public String model_name;
    public String is_attention;
    public String is_chat;
    public String recent_content;
    public List<PictureItemModel> albums;
    public String recent_count;
    public String recent_pics;
    public String signature;

    /**
     * Builds a new Gson on each call and maps the given tree onto a fresh instance; members absent
     * from the JSON leave their fields null.
     */
    public static PersonalInfoModel fromJson(JsonObject jsonObject) {
        Gson gs = new Gson();
        return gs.fromJson(jsonObject, PersonalInfoModel.class);
    }
}
