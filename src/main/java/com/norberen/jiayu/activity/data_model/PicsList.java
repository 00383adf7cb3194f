package com.norberen.jiayu.activity.data_model;

import com.norberen.jiayuclient.persistence.SimplePhotoModel;

import java.util.ArrayList;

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

/**
 * The comma-joined picture addresses as the photos that ImagePreviewActivity shows.
 */
public static ArrayList<SimplePhotoModel> toPhotos(String urls) {
	ArrayList<SimplePhotoModel> photos = new ArrayList<SimplePhotoModel>();
	for (String url : urls.split(",")) {
		SimplePhotoModel photo = new SimplePhotoModel();
		photo.path = url;
		photos.add(photo);
	}
	return photos;
}


}
