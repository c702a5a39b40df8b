// Stand-in for AndroidPicker's Province entity: a province and the cities listed under it.
package cn.addapp.pickers.entity;

import java.util.ArrayList;

public class Province extends Area {

    private ArrayList<City> cities = new ArrayList<>();

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
