/*
 * A mutable holder for one chat message: text, date, both parties, kind, read and selection flags,
 * a length and an id. The four-argument constructor fills only host, date, content and the
 * incoming flag; the other fields keep their defaults. getMsgType/setMsgType and
 * isComMeg/setComMeg read and write the same flag.
 */
package com.norberen.jiayu.activity.chat.tools;

public class ChatMsgEntity {
	private static final String TAG = ChatMsgEntity.class.getSimpleName();
    private String date;
    private String content;//内容
    /**
     * Defaults to true, so an object made with the no-argument constructor counts as a received
     * message.
     */
    private boolean isComMeg = true;// 是否为收到的消息

    private boolean hasRead = false;
    private boolean isChecked;
    private String theHost;//本方，本人
    private String otherSide;//对方，对面
    /**
     * Defaults to 0, which matches none of the ChatMessageType codes 1 to 3.
     */
    private int type;//类型

    private int howLong;
    private int id;

    public ChatMsgEntity(){}
    
    /**
     * The name is stored as theHost, not otherSide, whichever way the message goes.
     */
    public ChatMsgEntity(String name, String date, String text, boolean isComMsg) {
        super();
        this.theHost = name;
        this.date = date;
        this.content = text;
        this.isComMeg = isComMsg;
    }

    public int getId(){
        return id;
    }
    public void setId(int id){
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String text) {
        this.content = text;
    }
    public boolean getMsgType() {
        return isComMeg;
    }

    public void setMsgType(boolean isComMsg) {
        isComMeg = isComMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

	public String getTheHost() {
		return theHost;
	}

	public void setTheHost(String theHost) {
		this.theHost = theHost;
	}

	public String getOtherSide() {
		return otherSide;
	}

	public void setOtherSide(String otherSide) {
		this.otherSide = otherSide;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public boolean isCheck() {
		return isChecked;
	}
	public void setCheck(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getHowLong() {
		return howLong;
	}
	public void setHowLong(int howLong) {
		this.howLong = howLong;
	}
}
