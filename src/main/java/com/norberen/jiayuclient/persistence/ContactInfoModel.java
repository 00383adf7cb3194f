/*
 * Holds a contact's jid, name, phone and header as strings.
 */
package com.norberen.jiayuclient.persistence;

public class ContactInfoModel {
	public String jid;
	public String name;
	public String phone;
	public String header;
}
