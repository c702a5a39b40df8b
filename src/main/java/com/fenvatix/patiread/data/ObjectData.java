/*
 * A key/value pair that can be passed between Android components as a Parcel or written through
 * Java serialization; JSON parsing sets only key and value.
 */
package com.fenvatix.patiread.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatix.patiread.json.JsonObject;

import java.io.Serializable;

public class ObjectData implements Serializable,Parcelable{
	
	public String key;//参数名
	public String value;
	/**
	 * Defaults to "1"; parse leaves it at that value, and the Parcel round trip carries it along.
	 */
	public String isIllustration ="1";

	/**
	 * Reads the three strings in the same order that writeToParcel writes them; changing one order
	 * without the other mixes up the fields.
	 */
	protected ObjectData(Parcel in) {
		key = in.readString();
		value = in.readString();
		isIllustration = in.readString();
	}

	public static final Creator<ObjectData> CREATOR = new Creator<ObjectData>() {
		@Override
		public ObjectData createFromParcel(Parcel in) {
			return new ObjectData(in);
		}

		@Override
		public ObjectData[] newArray(int size) {
			return new ObjectData[size];
		}
	};

	public ObjectData(){}

	public static ObjectData parse(JsonObject jo){
		if(jo==null)
			return null;
		ObjectData da = new ObjectData();
		da.key = jo.getString("key");
		da.value = jo.getString("value");
		return da;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(value);
		dest.writeString(isIllustration);
	}
}
