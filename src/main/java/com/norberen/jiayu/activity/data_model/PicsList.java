package com.norberen.jiayu.activity.data_model;

/**
 * Three String fields, each null until set. Nothing here validates them.
 */
public class PicsList {
public String hs;
public String hd;
public String hb;
public String getHs() {
	return hs;
}
public void setHs(String hs) {
	this.hs = hs;
}
public String getHd() {
	return hd;
}
public void setHd(String hd) {
	this.hd = hd;
}
public String getHb() {
	return hb;
}
public void setHb(String hb) {
	this.hb = hb;
}


}
