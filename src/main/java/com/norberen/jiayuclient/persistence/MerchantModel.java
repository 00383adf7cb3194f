/*
 * Serializable merchant record with ids, coordinates as strings, contact, address, and a child
 * list of QuickWashSubjectModel items. star is a float and checked is a selection flag.
 */
package com.norberen.jiayuclient.persistence;

import java.io.Serializable;
import java.util.List;

public class MerchantModel implements Serializable{
	/**地图上Marker关联的内容*/

	public String jid;
	public String id;
	public String merchant_id;
	public String merchant_name;
	public String system_user_id;
	public String header;
	public String latitude;
	public String longitude;
	public List<QuickWashSubjectModel> child;
	public String address;
	public String distance;
	public String tel;//电话号码，Contact Phone
	public String area_name;
	public String city_name;
	public String service_name;
	public float star;
	public boolean checked;

}
