package com.norberen.jiayuclient.persistence;

/**
 * Optional CID
 */
public class ConversationModel {
	//optional cid
	public int cid;
}
