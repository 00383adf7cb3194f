/*
 * Message record with integer id, type and status, a long date and a string payload.
 */
package com.norberen.jiayuclient.persistence;

public class SystemMessageModel {
    public int msgId;
    public long msgDate;
    public String msgData;
    public int msgType;
    public int msgStatus;


    public SystemMessageModel(){

    }
}
