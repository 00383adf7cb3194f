/*
 * Describes an available version as an integer ver, a url and content text, parsed from a JSON
 * string by the static fromJson helper.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

public class VersionModel {
    public int ver;
    public String url;
    public String content;

    public static VersionModel fromJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, VersionModel.class);
    }
}
