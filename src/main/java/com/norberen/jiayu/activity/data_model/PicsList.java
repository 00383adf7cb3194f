/*
 * Holds one picture entry in three String fields and offers two static helpers that chain
 * together. The comma-joined result of hdUrls is the input that toPhotos splits into photo
 * entries.
 */
package com.norberen.jiayu.activity.data_model;

import android.text.TextUtils;

import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;

import java.util.ArrayList;
import java.util.List;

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

/**
 * The hd addresses of the pictures in the JSON text, comma-joined; "" without any.
 */
public static String hdUrls(String pics) {
	List<String> urls = new ArrayList<String>();
	// Entries keep the parsed order, so two pictures with hd values a.jpg and b.jpg yield
	// "a.jpg,b.jpg".
	for (PicsList pic : JsonUtil.toObjectList(pics, PicsList.class)) {
		urls.add(pic.getHd());
	}
	return TextUtils.join(",", urls);
}

/**
 * The comma-joined picture addresses as the photos that ImagePreviewActivity shows.
 */
public static ArrayList<SimplePhotoModel> toPhotos(String urls) {
	ArrayList<SimplePhotoModel> photos = new ArrayList<SimplePhotoModel>();
	// split drops trailing empty pieces, so "a,b," gives two photos. A string with no comma gives
	// one photo holding the whole string, and a null argument throws NullPointerException.
	for (String url : urls.split(",")) {
		SimplePhotoModel photo = new SimplePhotoModel();
		photo.path = url;
		photos.add(photo);
	}
	return photos;
}


}
