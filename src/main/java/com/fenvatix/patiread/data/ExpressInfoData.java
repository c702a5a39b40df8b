/*
 * Parses a shipment record: id, express number, express name, price and delivery time, plus a
 * nested delivery address built by ExpressAddressData.parser.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ExpressInfoData{
    public static final String TAG = "com.fenvatix.baseData.pay.ExpressInfoData";
	public String id;
	public String express_number;
	public String express_name;
	public String price;
	public String delivery_time;
	
	public ExpressAddressData addressInfo;

	public static ExpressInfoData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		ExpressInfoData data = new ExpressInfoData();
		data.id = json.getString("id");
		data.express_number = json.getString("express_number");
		data.express_name = json.getString("express_name");
		data.price = json.getString("price");
		data.delivery_time = json.getString("delivery_time");
		// If getJsonObject yields null here, addressInfo is null, because
		// ExpressAddressData.parser returns null for null.
		data.addressInfo = ExpressAddressData.parser(json.getJsonObject("addressInfo"));

		return data;
	}
}
