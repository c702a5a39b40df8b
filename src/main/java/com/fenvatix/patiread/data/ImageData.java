/*
 * Parses an image's URL, width and height as strings, and turns the sizes into ints when asked.
 */
package com.fenvatix.patiread.data;

import com.fenvatix.patiread.json.JsonObject;

public class ImageData{
	
	public String image_url;
	public String width;
	public String height;

	/**
	 * json must be non-null; there is no null check, so null throws NullPointerException.
	 */
	public static ImageData parse(JsonObject json){
		ImageData data = new ImageData();
		data.image_url = json.getString("image_url");
		data.width = json.getString("width");
		data.height = json.getString("height");

		return data;
	}
	
	public int getImageWidth() {
		if(width == null){
			return 0;
		}else{
			// A null width gives 0; text that is not an integer, such as "12px", throws
			// NumberFormatException.
			return Integer.valueOf(width);
		}
	}

	public int getImageHeight() {
		if(height == null){
			return 0;
		}else{
			return Integer.valueOf(height);
		}
	}
}
