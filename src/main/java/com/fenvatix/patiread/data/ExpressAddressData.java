/*
 * Holds a delivery address: contact name and mobile, province, city and region codes with their
 * names, street address and postcode. parser builds one from JSON. copy pushes every field into an
 * instance the caller already holds, so that object can be updated without being replaced.
 * toString puts all fields into one string.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class ExpressAddressData implements Serializable{

	public static final String TAG = "com.fenvatix.baseData.pay.ExpressAddressData";

	/**
	 * Fixed serialization id, so the serialized form keeps the same identity across compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These empty-string defaults hold only for instances created directly, such as a new copy
	 * target; parser overwrites every field with whatever getString returns.
	 */
	public String id = "";
	public String fullname = "";
	public String mobile = "";
	public String province = "";
	public String city = "";
	public String region = "";
	public String address = "";
	public String postcode = "";
	public String provinceName = "";
	public String cityName = "";
	public String regionName = "";

	public static ExpressAddressData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		ExpressAddressData data = new ExpressAddressData();
		data.id = json.getString("id");
		data.fullname = json.getString("fullname");
		data.mobile = json.getString("mobile");
		data.province = json.getString("province");
		data.city = json.getString("city");
		data.region = json.getString("region");
		data.address = json.getString("address");
		data.postcode = json.getString("postcode");
		data.provinceName = json.getString("provinceName");
		data.cityName = json.getString("cityName");
		data.regionName = json.getString("regionName");
		return data;
	}

	
	/**
	 * Overwrites all eleven fields of target, which must be non-null. Strings are immutable, so
	 * the shared references leave the two objects independent afterwards.
	 */
	public void copy(ExpressAddressData target){
		target.id = id;
		target.fullname = fullname;
		target.mobile = mobile;
		target.province = province;
		target.city = city;
		target.region = region;
		target.address = address;
		target.postcode = postcode;
		target.provinceName = provinceName;
		target.cityName = cityName;
		target.regionName = regionName;
	}

	@Override
	public String toString() {
		return "ExpressAddressData [id=" + id + ", fullname=" + fullname
				+ ", mobile=" + mobile + ", province=" + province + ", city="
				+ city + ", region=" + region + ", address=" + address
				+ ", postcode=" + postcode + ", province_name=" + provinceName
				+ ", city_name=" + cityName + ", region_name=" + regionName
				+ "]";
	}

	
	
}
