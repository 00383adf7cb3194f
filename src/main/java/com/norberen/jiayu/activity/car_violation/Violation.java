/*
 * Keeps one ViolationRecord in a static field shared across the process; ViolationDetailActivity
 * reads it, so it must be set before that screen opens.
 */
package com.norberen.jiayu.activity.car_violation;

public class Violation {

	private static ViolationRecord record;

	/**
	 * 获得违章记录
	 * 
	 * @return record
	 */
	public static ViolationRecord getViolationRecord() {
		return record;
	}

	/**
	 * 设置违章记录
	 * 
	 * @param violationRecord
	 */
	public static void setViolationRecord(ViolationRecord violationRecord) {
		record = violationRecord;
	}
}
