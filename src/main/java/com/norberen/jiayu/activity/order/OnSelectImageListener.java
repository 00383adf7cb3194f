/*
 * Callback fired when any cell of the picture grid is tapped.
 */
package com.norberen.jiayu.activity.order;

public interface OnSelectImageListener {
	/**
	 * 当选择添加按钮时，消息通知。
	 */
	public void OnSelectImage();
}
