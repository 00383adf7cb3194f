/*
 * Serializable province with its code, name and list of JuHeCityModel cities, parsed from JSON by
 * Gson.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class JuHeProvinceModel implements Serializable {
    public List<JuHeCityModel> citys;
    public String province;
    public String province_code;
    /**
     * Returns null for null or empty input.
     */
    public static JuHeProvinceModel fromJson(String json){
        return new Gson().fromJson(json,JuHeProvinceModel.class);
    }
}
