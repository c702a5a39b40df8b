/*
 * Parses a photo's album id and image URL. isChoose is not read from JSON, so each parsed photo
 * starts unselected; null input gives null.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class PhotoData implements Serializable {
	public static final String TAG = "com.fenvatix.patiread.data.PhotoData";
	public String imageUrl;
	public String albumsId;
	public boolean isChoose = false;//是否选中


	public static PhotoData parser(JsonObject jo) {
		if (jo == null)
			return null;
		PhotoData da = new PhotoData();
		da.albumsId = jo.getString("albumsId");
		da.imageUrl= jo.getString("imageUrl");
		return da;
	}


}
