/*
 * Holds one region row as eight strings and lets it move between components as a Parcelable.
 * writeToParcel, the CREATOR and readFromParcel all use the same field order, so a field that is
 * added or moved must be changed in all three together.
 */
package com.fenvatix.patiread.db.city;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CityBean implements Parcelable {

    public String code;//id标识
    public String type;//2 省份 3 地级市 4区县
    public String name;
    public String parent_id;

    public String zip;
    public String area_code;
    public String posx;
    public String posy;

    public CityBean(String code, String type, String name, String parent_id, String zip, String area_code, String posx, String posy) {
        this.code = code;
        this.type = type;
        this.name = name;
        this.parent_id = parent_id;
        this.zip = zip;
        this.area_code = area_code;
        this.posx = posx;
        this.posy = posy;
    }

    public CityBean(){

    }

    @Override
    public String toString() {
        // Returns only the name, so any view that renders a bean through toString shows the region
        // name.
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals is Object's identity check; any other CityBean counts as equal when its
        // code matches, compared with TextUtils.equals, so two null codes also match.
        if(super.equals(o)){
            return true;
        }
        if( !(o instanceof CityBean)){
            return false;
        }

        CityBean tempA = (CityBean)o;

        return TextUtils.equals(tempA.code,code);
    }

    public static final Parcelable.Creator<CityBean> CREATOR = new Creator<CityBean>() {
        public CityBean createFromParcel(Parcel source) {
            // Builds an empty bean and reads the fields back in writeToParcel order: code, type,
            // name, parent_id, zip, area_code, posx, posy.
            CityBean mSelecPositionBean = new CityBean();
            mSelecPositionBean.code = source.readString();
            mSelecPositionBean.type = source.readString();
            mSelecPositionBean.name = source.readString();
            mSelecPositionBean.parent_id = source.readString();
            mSelecPositionBean.zip = source.readString();
            mSelecPositionBean.area_code = source.readString();
            mSelecPositionBean.posx = source.readString();
            mSelecPositionBean.posy = source.readString();
            return mSelecPositionBean;
        }

        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };

    /**
     * 在从Parcel中读取数据的时候要特别注意读取顺序，必须按照writeToParcel写入的顺序读取.
     * @param source
     */
    public final void readFromParcel(Parcel source) {
        code = source.readString();
        type = source.readString();
        name = source.readString();
        parent_id = source.readString();
        zip = source.readString();
        area_code = source.readString();
        posx = source.readString();
        posy = source.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the bean carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Any field may be null; writeString records the null and readString restores it as null.
        dest.writeString(code);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(parent_id);
        dest.writeString(zip);
        dest.writeString(area_code);
        dest.writeString(posx);
        dest.writeString(posy);
    }

}
