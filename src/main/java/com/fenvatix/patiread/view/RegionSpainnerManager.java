/*
 * Drives a three-level province, city and district picker built from three clickable views in a
 * given root layout, all sharing one WheelPopwindow. shwoRegion loads the provinces and calls
 * resetSpainner, which loads that province's cities and calls resetQU for the districts. Picking
 * an entry at any level re-runs the levels below it with no preset, so they fall back to their
 * first entry. Choices reach checkRegionListener in the order setProvince, setCity, onChooseRegion
 * with setPosx and setPosy, then setRegion.
 */
package com.fenvatix.patiread.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.db.city.CityBean;
import com.fenvatix.patiread.db.city.contentprovider.cityDao;
import com.fenvatix.patiread.utils.MyLog;

import java.util.ArrayList;

/**
 * 地域控件管理
 */
public class RegionSpainnerManager {

	public interface checkRegionListener {
		public abstract void onChooseRegion(String code, String name);//code是地区编码

		public abstract void setPosx(String m);

		public abstract void setPosy(String m);

		public abstract void setRegion(String code, String name);//设置选择的区

		public abstract void setCity(String code, String name);//设置选择的城市

		public abstract void setProvince(String code, String name);//设置选择的省
	}

	public final String TAG = "com.module" + "." + "rootViewManager" + "." + "RegionSpainnerManager";
	private MybaseActivity activity;


	private View spinner1, spinner2, spinner3;
	private TextView spinner1Text, spinner2Text, spinner3Text;
	private WheelPopwindow<CityBean> wheel;

	public RegionSpainnerManager(MybaseActivity activity) {
		this.activity = activity;
		wheel = new WheelPopwindow<CityBean>(activity);
	}

	/**
	 * Returns the index of the entry whose code matches. It returns 0 when the code is empty, the
	 * list is null or nothing matches, so a missing preset selects the first entry.
	 */
	private int findID(ArrayList<CityBean> mdataArrayList, String code) {
		if (TextUtils.isEmpty(code) || mdataArrayList == null)
			return 0;
		for (int i = 0; i < mdataArrayList.size(); i++) {
			if (code.equals(mdataArrayList.get(i).code)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The current choice for each level. The popup callbacks write it, and each popup opens on it.
	 */
	private int province_index, city_index, region_index;


	public void shwoRegion(View root, final checkRegionListener listener, String city, String city2, String regioncode) {
		spinner1 = root.findViewById(R.id.shaixuan_region1);
		spinner2 = root.findViewById(R.id.shaixuan_region2);
		spinner3 = root.findViewById(R.id.shaixuan_region3);

		spinner1Text = ((TextView) spinner1.findViewById(R.id.shaixuan_region1_textview));

		spinner2Text = ((TextView) spinner2.findViewById(R.id.shaixuan_region2_textview));

		spinner3Text = ((TextView) spinner3.findViewById(R.id.shaixuan_region3_textview));

		final ArrayList<CityBean> citysSheng = cityDao.queryAllSheng(activity.getContentResolver());
		// If no provinces come back, the views have been looked up but no click handlers are
		// attached.
		if (citysSheng == null) {
			return;
		}
		// A placeholder with code -1 is inserted at index 0, so an unmatched province code selects
		// it.
		citysSheng.add(0, new CityBean("-1", "2", "-请选择-", "-1", "", "", "", ""));

		province_index = findID(citysSheng, city);
		spinner1Text.setText(citysSheng.get(province_index).toString());

		spinner1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop(citysSheng, province_index, new WheelPopwindow.selectDataListener<CityBean>() {
					@Override
					public void selectData(int p, CityBean data) {
						province_index = p;
						// A new province passes no city or district preset, so both lower levels
						// start at index 0.
						resetSpainner(data, listener, null, null);
						spinner1Text.setText(data.toString());
					}
				});
			}
		});

		resetSpainner(citysSheng.get(province_index), listener, city2, regioncode);

	}

	private void resetSpainner(final CityBean shengbean, final checkRegionListener listener, String city, String region) {

		MyLog.i("zhl", "shengbean.code = " + shengbean.code);

		/*根据省查找子市区的列表*/
		final ArrayList<CityBean> cityshi = cityDao.querySpecilShi(activity.getContentResolver(), shengbean.code, true);

		ArrayList<CityBean> cityList = null;

		// With no cities, one city is built from the province's own data, with code = province
		// code + 100. The placeholder's -1, for example, becomes 99. parseInt throws if the code
		// is not numeric.
		if (cityshi == null) {
			cityList = new ArrayList<CityBean>();
			int code = Integer.parseInt(shengbean.code) + 100;
			cityList.add(new CityBean("" + code, "3", shengbean.name, shengbean.code, shengbean.zip, shengbean.area_code, shengbean.posx, shengbean.posy));
		}
		final ArrayList<CityBean> list = cityshi != null ? cityshi : cityList;

		MyLog.i("zhl", "cityshi = " + (list == null ? "空" : "" + list.size()));

		listener.setProvince(shengbean.code, shengbean.name);

		city_index = findID(list, city);

		spinner2Text.setText(list.get(city_index).toString());

		// The click listener is replaced on each reset, so the popup shows the list for the
		// current province.
		spinner2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop(list, city_index, new WheelPopwindow.selectDataListener<CityBean>() {

					@Override
					public void selectData(int p, CityBean data) {
						city_index = p;
						resetQU(data, listener, null);
						spinner2Text.setText(data.toString());
					}

				});

			}
		});
		resetQU(list.get(city_index), listener, region);
	}

	private void resetQU(CityBean citybean, final checkRegionListener listener, String region) {
		ArrayList<CityBean> cityQu = cityDao.querySpecilQu(activity.getContentResolver(), citybean.code, true);

		// With no districts, one district is built from the city's data, with code = city code + 1
		// and level 4.
		if (cityQu == null) {
			cityQu = new ArrayList<CityBean>();
			int code = Integer.parseInt(citybean.code) + 1;
			cityQu.add(new CityBean("" + code, "4", citybean.name, citybean.code, citybean.zip, citybean.area_code, citybean.posx, citybean.posy));
		}

		final ArrayList<CityBean> quList = cityQu;

		listener.setCity(citybean.code, citybean.name);

		// onChooseRegion and the position callbacks get the first district here even when a preset
		// matches another entry. The setRegion call at the end uses the matched entry.
		listener.onChooseRegion(quList.get(0).code, quList.get(0).name);

		listener.setPosx(quList.get(0).posx);
		listener.setPosy(quList.get(0).posy);

		region_index = findID(quList, region);
		spinner3Text.setText(quList.get(region_index).toString());

		spinner3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop(quList, region_index, new WheelPopwindow.selectDataListener<CityBean>() {

					@Override
					public void selectData(int p, CityBean data) {
						region_index = p;
						spinner3Text.setText(data.toString());
						listener.onChooseRegion(data.code, data.name);

						listener.setRegion(data.code, data.name);

						listener.setPosx(data.posx);
						listener.setPosy(data.posy);
					}

				});
			}
		});

		listener.setRegion(quList.get(region_index).code, quList.get(region_index).name);

	}

	/**
	 * The one popup is reloaded with this level's list, start index and callback before each show.
	 */
	private void showPop(ArrayList<CityBean> quList, int current, WheelPopwindow.selectDataListener<CityBean> listener) {
		wheel.changeData(quList, current, listener);
		wheel.show();
	}

}
