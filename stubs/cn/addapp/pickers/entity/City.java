// Stand-in for AndroidPicker's City entity: a city, the province it belongs to and its counties.
package cn.addapp.pickers.entity;

import java.util.ArrayList;

public class City extends Area {

    private String provinceId;
    private ArrayList<County> counties = new ArrayList<>();

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public ArrayList<County> getCounties() {
        return counties;
    }

    public void setCounties(ArrayList<County> counties) {
        this.counties = counties;
    }
}
