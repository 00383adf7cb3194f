package com.norberen.jiayu.activity.select_photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the current pick, as the album or the camera left them.
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
