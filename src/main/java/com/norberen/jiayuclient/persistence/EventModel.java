/*
 * Holds one feed post with its author, content, like and comment counts, pictures and a nested
 * list of reply comments, built from JSON by Gson.
 */
package com.norberen.jiayuclient.persistence;

import com.google.gson.Gson;

import java.util.List;

public class EventModel {
    public String id;
    public String header;
	public String name;
    public String brand_icon;
	public String addtime;
	public String distance;
	public String content;
    public String laud_count;
    public String comment_count;
    public List<PictureItemModel> pics;
    public String system_user_id;
    public List<EventComment> child;
    /**
     * Each reply carries its pid and pidname alongside the reply name, text and time.
     */
    public class EventComment{
        public String id;
        public String pid;
        public String pidname;
        public String reply_name;
        public String reply_content;
        public String addtime;
    }
    public static EventModel fromJson(String json){
        return new Gson().fromJson(json,EventModel.class);
    }
}
