/*
 * Groups four share payloads (wxLine, wxMessage, qqMessage and qqZone), each parsed from its own
 * nested object by H5ShareItemData.parser; a null outer object gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class H5ShareData implements Serializable {
	public static final String TAG = H5ShareData.class.getCanonicalName();
	/**
	 * Fixed serialization id, so the serialized form keeps the same identity across compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	public H5ShareItemData wxLine;
	public H5ShareItemData wxMessage;
	public H5ShareItemData qqMessage;
	public H5ShareItemData qqZone;
	public static H5ShareData parser(JsonObject json) {
		if (json == null) {
			return null;
		}
		H5ShareData data = new H5ShareData();
		data.wxLine = H5ShareItemData.parser(json
				.getJsonObject("wxLine"));
		data.wxMessage = H5ShareItemData.parser(json
				.getJsonObject("wxMessage"));
		data.qqMessage = H5ShareItemData.parser(json
				.getJsonObject("qqMessage"));
		data.qqZone = H5ShareItemData.parser(json
				.getJsonObject("qqZone"));
		return data;
	}
}
