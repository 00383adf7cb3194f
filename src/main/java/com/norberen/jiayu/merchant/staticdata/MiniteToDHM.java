/*
 * Splits a minute count into days, hours and minutes and prints the nonzero parts with Chinese
 * unit suffixes.
 */
package com.norberen.jiayu.merchant.staticdata;

public class MiniteToDHM {
	int minite;
	/**
	 * Integer.valueOf throws on null or non-numeric text; before this call, minite is 0.
	 */
	public void getInstance(String minite){
		this.minite=Integer.valueOf(minite);
	}
	public int getDay(){
		return minite/(24*60);
	}
	public int getHours(){
		return (minite%(24*60))/ 60;
	}
	public int getMinite(){
		return (minite%(24*60))%60;
	}
	/**
	 * 1500 gives "1天1小时"; 0 or any negative count gives an empty string.
	 */
	public String getDHM(){
		String result="";
		if(getDay()>0){
			result+=getDay()+"天";
		}
		if(getHours()>0){
			result+=getHours()+"小时";
		}
		if(getMinite()>0){
			result+=getMinite()+"分";
		}
		return result;
	}
}
