/*
 * Describes a car brand and builds one directly from an already parsed Gson JsonObject.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class AutoBrandModel {
    public String fletter;
    public String icon;
    public String id;
    public String name;
    public String pid;

    /**
     * Gson maps each JSON member onto the field of the same name, and absent members stay null.
     */
    public static AutoBrandModel fromJson(JsonObject jsonObject){
        return new Gson().fromJson(jsonObject,AutoBrandModel.class);
    }
}
