/*
 * Formats a month count as years and leftover months, omitting whichever part is zero.
 */
package com.norberen.jiayu.merchant.staticdata;

public class MonthToYAndM {
	int m;
	public void getInstance(String month){
		this.m=Integer.valueOf(month);
	}
	private String getYear(){
		String year="";
		if(m/12!=0){
			year=String.valueOf(m/12);
			year+="年";
		}
		return year;
	}
	
	private String getMonth(){
		String mi="";
		if(m%12!=0){
			mi=String.valueOf(m%12);
			mi+="月";
		}
		return mi;
	}
	
	/**
	 * 14 gives "1年2月", 12 gives "1年", 0 gives an empty string.
	 */
	public String getYM(){
		return getYear()+getMonth();
	}
}
