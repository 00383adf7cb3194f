package com.norberen.jiayuclient.rtc.applib.domain;

/**
 * A chat contact: its chat user name and the nickname shown for it.
 */
public class HXUser {

    private String username;
    private String nick;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
