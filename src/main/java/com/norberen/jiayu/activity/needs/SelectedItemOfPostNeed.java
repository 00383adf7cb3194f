/*
 * Holds the chosen service items and maintenance items in two static lists shared by the whole
 * process. The add methods skip items already present by equals. The getters hand out the lists
 * themselves, not copies, so callers see and can change the shared state, and the clear methods
 * reset it.
 */
package com.norberen.jiayu.activity.needs;

import com.norberen.jiayu.activity.data_model.MaintainItem;
import com.norberen.jiayu.activity.data_model.ServiceItemChild;

import java.util.ArrayList;
import java.util.List;

public class SelectedItemOfPostNeed {
	public static List<ServiceItemChild> serviceItemList=new ArrayList<ServiceItemChild>();
	public static List<MaintainItem> maintainItemlist=new ArrayList<MaintainItem>();
	public static void addServiceItem(ServiceItemChild item){
		
		if(!serviceItemList.contains(item)){
			serviceItemList.add(item);
		}
	}
	public static void removeServiceItem(ServiceItemChild item){
		serviceItemList.remove(item);
		
	}
	public static int  ServiceItemSize(){
		return serviceItemList.size();
	}
	
	
public static void addMaintainItem(MaintainItem item){
		
		if(!maintainItemlist.contains(item)){
			maintainItemlist.add(item);
		}
	}
	public static void removeMaintainItem(MaintainItem item){
		maintainItemlist.remove(item);
		
	}
	public static int  maintainItemSize(){
		return maintainItemlist.size();
	}
	public static boolean  maintainItemcontains(MaintainItem item){
		return maintainItemlist.contains(item);
	}
	
	public static List<ServiceItemChild> getServiceItem(){
		return serviceItemList;
		
	}
	
	public static List<MaintainItem> getMaintainItem(){
		return maintainItemlist;
		
	}
	public static void clearServiceItem(){
		 serviceItemList.clear();
	}
	public static void clearMaintainItem(){
		
		maintainItemlist.clear();
		
	}
	
	
	/**
	 * Joins ids with commas: each id is prefixed with a comma and the first comma is cut off, so
	 * ids 3 and 5 give ",3,5" and then "3,5". An empty list gives "".
	 */
	public static String getAllServiceIds() {

		String ids = "";

		for (int i = 0; i < serviceItemList.size(); i++) {
			ids += "," + serviceItemList.get(i).getId();
		}

		return ids.isEmpty() ? "" : ids.substring(1);
	}
	/**
	 * Joins the same way, but appends each MaintainItem's string form rather than an id field.
	 */
	public static String getAllMaintainIds() {

		String mId = "";

		for (int i = 0; i < maintainItemlist.size(); i++) {
			mId += "," + maintainItemlist.get(i);
		}

		return mId.isEmpty() ? "" : mId.substring(1);
	}

}
