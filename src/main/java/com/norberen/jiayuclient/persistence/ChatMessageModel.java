/*
 * Holds one chat message: id, content, long timestamp, target, type code, and the passive, read
 * and status flags. toString prints every field.
 */
package com.norberen.jiayuclient.persistence;

public class ChatMessageModel {
    public int id;
    public String content;
    public long date;
    public int target;
    /** 0:text,1:image,2:voice **/
    public int type;
    public boolean passive;
    public boolean read;
    public int status;

    @Override
    public String toString() {
        return "ChatMessageModel{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", date=" + date +
                ", target=" + target +
                ", type=" + type +
                ", passive=" + passive +
                ", read=" + read +
                ", status=" + status +
                '}';
    }
}
