// Stand-in for AndroidPicker's AddressPicker (cn.addapp.pickers.picker): a dialog at the bottom of
// the screen with side-by-side lists of the given provinces, the chosen province's cities and
// (unless hidden) the chosen city's counties. It opens on the selected names and reports the
// confirmed three through OnLinkageListener. The lists are plain NumberPickers, so there is no
// separate "wheel mode" to turn off.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;

public class AddressPicker {

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private boolean canLoop = true;
    private boolean hideCounty;
    private float[] weights = {1f, 1f, 1f};
    private String selectedProvince;
    private String selectedCity;
    private String selectedCounty;
    private OnLinkageListener onLinkageListener;

    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    /** Whether each list wraps around from its last entry to its first. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Width shares of the province and city lists. */
    public void setColumnWeight(float provinceWeight, float cityWeight) {
        weights = new float[]{provinceWeight, cityWeight, 0f};
    }

    /** Width shares of the province, city and county lists. */
    public void setColumnWeight(float provinceWeight, float cityWeight, float countyWeight) {
        weights = new float[]{provinceWeight, cityWeight, countyWeight};
    }

    public void setSelectedItem(String province, String city) {
        setSelectedItem(province, city, null);
    }

    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        onLinkageListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            report();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(new LinearLayout(activity), new LinearLayout.LayoutParams(0, 0, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar);

        LinearLayout columns = new LinearLayout(activity);
        provincePicker = addColumn(columns, weights[0]);
        cityPicker = addColumn(columns, weights[1]);
        countyPicker = addColumn(columns, weights[2]);
        if (hideCounty) {
            countyPicker.setVisibility(NumberPicker.GONE);
        }
        root.addView(columns);

        fill(provincePicker, provinces, selectedProvince);
        showCities(selectedCity, selectedCounty);
        provincePicker.setOnValueChangedListener((picker, oldVal, newVal) -> showCities(null, null));
        cityPicker.setOnValueChangedListener((picker, oldVal, newVal) -> showCounties(null));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private NumberPicker addColumn(LinearLayout columns, float weight) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    private Province currentProvince() {
        return provinces.isEmpty() ? null : provinces.get(provincePicker.getValue());
    }

    private City currentCity() {
        Province province = currentProvince();
        List<City> cities = province == null ? null : province.getCities();
        return cities == null || cities.isEmpty() ? null : cities.get(cityPicker.getValue());
    }

    private County currentCounty() {
        City city = currentCity();
        List<County> counties = city == null ? null : city.getCounties();
        return counties == null || counties.isEmpty() ? null : counties.get(countyPicker.getValue());
    }

    private void showCities(String cityName, String countyName) {
        Province province = currentProvince();
        fill(cityPicker, province == null ? null : province.getCities(), cityName);
        showCounties(countyName);
    }

    private void showCounties(String countyName) {
        City city = currentCity();
        fill(countyPicker, city == null ? null : city.getCounties(), countyName);
    }

    /** Lists the areas' names and moves to the one called selectedName (else the first). */
    private void fill(NumberPicker picker, List<? extends Area> areas, String selectedName) {
        int count = areas == null ? 0 : areas.size();
        String[] names = new String[Math.max(count, 1)];
        names[0] = "";
        int selected = 0;
        for (int i = 0; i < count; i++) {
            names[i] = areas.get(i).getAreaName() == null ? "" : areas.get(i).getAreaName();
            if (selectedName != null && TextUtils.equals(selectedName, names[i])) {
                selected = i;
            }
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(selected);
        picker.setWrapSelectorWheel(canLoop);
    }

    /** Nothing is reported while a shown list is empty. */
    private void report() {
        Province province = currentProvince();
        City city = currentCity();
        County county = hideCounty ? null : currentCounty();
        if (onLinkageListener == null || province == null || city == null || (!hideCounty && county == null)) {
            return;
        }
        onLinkageListener.onAddressPicked(province, city, county);
    }
}
