// Stand-in for AndroidPicker's OnLinkageListener: told the province, city and county confirmed in
// an AddressPicker. county is null when the picker hides the county list.
package cn.addapp.pickers.listeners;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

public interface OnLinkageListener {

    void onAddressPicked(Province province, City city, County county);
}
