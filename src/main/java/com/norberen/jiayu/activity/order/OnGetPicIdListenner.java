/*
 * Callback that receives the zero-based index of a tapped picture in the URL array.
 */
package com.norberen.jiayu.activity.order;

public interface OnGetPicIdListenner {
	/**
	 * 获取当前图片的编号。
	 * 
	 * @param pictureId
	 */
	public void getPicId(int pictureId);
}
