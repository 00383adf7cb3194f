/*
 * Holds a user's account fields as strings, filled by Gson, so the field names must match the JSON
 * keys.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

public class UserModel {
    public String id;
    public String mobile;
    public String header;
    public String is_salesman;
    public String is_check;
    public String status;
    public String member_session_id;
    public String jid;
    public String name;
    public String star;


    /**
     * Creates a new Gson per call; malformed text makes Gson throw rather than return.
     */
    public static UserModel fromJsonModel(String jsonObject) {
        Gson gs = new Gson();
        return gs.fromJson(jsonObject, UserModel.class);
    }

    @Override
    public String toString() {
        // The output lists mobile through jid only; id, name and star are not included.
        return "UserModel{" +

                ", mobile='" + mobile + '\'' +
                ", header='" + header + '\'' +
                ", is_salesman='" + is_salesman + '\'' +
                ", is_check='" + is_check + '\'' +
                ", status='" + status + '\'' +
                ", member_session_id='" + member_session_id + '\'' +
                ", jid='" + jid + '\'' +
                '}';
    }
}
