package com.norberen.jiayu.activity.select_photo;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps pictures in the JiaYu folder of the external storage.
 */
public class FileUtils {

	/** Writes the bitmap as a JPEG to JiaYu/name. */
	public static void saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "JiaYu");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e("FileUtils", "saving " + name, e);
		}
	}
}
