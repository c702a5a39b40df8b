// Stand-in for AndroidPicker's County entity: a county (district) and the city it belongs to.
package cn.addapp.pickers.entity;

public class County extends Area {

    private String cityId;

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
