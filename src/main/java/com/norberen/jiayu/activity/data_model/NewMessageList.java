/*
 * Holds one message entry: its id, text, sender and receiver names, linked ids and time. All are
 * public String fields with plain getters and setters, each null until set.
 */
package com.norberen.jiayu.activity.data_model;

public class NewMessageList {

	

    public String id;
    public String msg;
    public String recent;
    public String recent_id;
    public String reply_id;
    public String send_name;
    /**
     * The field and its accessors use the spelling revice_name. Any code or data that refers to
     * this value must use that exact name.
     */
    public String revice_name;
    public String header;
    public String addtime;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getRecent() {
		return recent;
	}
	public void setRecent(String recent) {
		this.recent = recent;
	}
	public String getRecent_id() {
		return recent_id;
	}
	public void setRecent_id(String recent_id) {
		this.recent_id = recent_id;
	}
	public String getReply_id() {
		return reply_id;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}
	public String getSend_name() {
		return send_name;
	}
	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}
	public String getRevice_name() {
		return revice_name;
	}
	public void setRevice_name(String revice_name) {
		this.revice_name = revice_name;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

}
