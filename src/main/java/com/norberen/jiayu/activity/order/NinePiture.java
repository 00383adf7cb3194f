/*
 * Holds up to nine picture strings in fixed slots, where an empty string marks an unused slot.
 * Numbered getters and setters each read or write one slot, and the count skips the empty slots.
 */
package com.norberen.jiayu.activity.order;

/**
 * 包括9张图片对应的字符串
 *
 */
public class NinePiture {
	/**
	 * There are always nine slots, all starting empty. Each setter overwrites its slot in place.
	 */
	String pictureArray[]={"","","","","","","","",""};

	public String getPictureOne() {
		return pictureArray[0];
	}

	public void setPictureOne(String pictureOne) {
		pictureArray[0]=pictureOne;
	}

	public String getPictureTwo() {
		return pictureArray[1];
	}

	public void setPictureTwo(String pictureTwo) {
		pictureArray[1]=pictureTwo;
	}

	public String getPictureThree() {
		return pictureArray[2];
	}

	public void setPictureThree(String pictureThree) {
		pictureArray[2]=pictureThree;
		
	}

	public String getPictureFour() {
		return pictureArray[3];
	}

	public void setPictureFour(String pictureFour) {
		pictureArray[3]=pictureFour;
	}

	public String getPictureFive() {
		return pictureArray[4];
	}

	public void setPictureFive(String pictureFive) {
		pictureArray[4]=pictureFive;
	}

	public String getPictureSix() {
		return pictureArray[5];
	}

	public void setPictureSix(String pictureSix) {
		pictureArray[5]=pictureSix;
	}

	public String getPictureSeven() {
		return pictureArray[6];
	}

	public void setPictureSeven(String pictureSeven) {
		pictureArray[6]=pictureSeven;
	}

	public String getPictureEight() {
		return pictureArray[7];
	}

	public void setPictureEight(String pictureEight) {
		pictureArray[7]=pictureEight;
	}

	public String getPictureNine() {
		return pictureArray[8];
	}

	public void setPictureNine(String pictureNine) {
		pictureArray[8]=pictureNine;
	}
	
	/**
	 * Returns the array itself, not a copy, so writes to it change this object. Empty slots are
	 * included.
	 */
	public String[] getPictureArray(){
		return pictureArray;
	}
	
	/**
	 * 统计有多少张图片
	 */
	public int getPitureNumber() {
		
		int j =0;
		
		for (int i=0;i<pictureArray.length;i++) {
			
			// Only exact empty strings are skipped, so a null slot is counted. With slots one and
			// three set, this returns 2.
			if(!"".equals(pictureArray[i])){
				j++;
			}
		}
		
		return j;
	}
	
	
	
}
