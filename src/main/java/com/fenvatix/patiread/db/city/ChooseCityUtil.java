/*
 * Builds the region table from a bundled comma-separated asset: loadAllCities_ToDb reads it only
 * when cityDataUtils finds no database file, parses each line after the first with
 * turnStringToDataObject, batch-inserts the beans through cityDao, and also returns them so
 * cityDao can use them as an in-memory fallback.
 */
package com.fenvatix.patiread.db.city;

import android.content.Context;

import com.fenvatix.patiread.db.city.contentprovider.cityDao;
import com.fenvatix.patiread.db.city.contentprovider.cityDataUtils;
import com.fenvatix.patiread.utils.FileTools;

import java.io.IOException;
import java.util.ArrayList;

public class ChooseCityUtil {

	private static final String FILE_ALL_CITY = "city.db";


	public static ArrayList<CityBean> loadAllCities_ToDb(Context mContext) {
		ArrayList<CityBean> citys=new ArrayList<CityBean>();
		// If the database file already exists, nothing is read and an empty list comes back.
		if(!cityDataUtils.checkDbExist()){
			try {
				byte[] dataS = FileTools.toByteArray(mContext.getAssets().open("fenvatix_area.txt"));
				// new String(byte[]) decodes with the platform default charset; trimming first
				// keeps a trailing newline from producing an empty last entry.
				String data = new String(dataS).trim();
				String[] realData = data.split("\n");
				// the first line is a header and is skipped
				for (int i = 1; i < realData.length; i++) {
					// A line that fails to parse is printed and skipped, so one bad row does not
					// stop the import.
					try{
						CityBean dataObject = turnStringToDataObject(realData[i]);
						citys.add(dataObject);
					}catch(Exception e){
						e.printStackTrace();
						continue;
					}
				}

				if(citys.size()>0){
					cityDao.insertCitys(mContext.getContentResolver(), citys);
				}

				return citys;
			} catch (IOException e) {

			}
		}
		return citys;
	}

	private static CityBean turnStringToDataObject(String oneStr) throws Exception {
		String[] datas = oneStr.split(",");

		String code="";
		String type="";
		String name="";
		String parent_id="";
		String zip="";
		String area_code="";
		String posx="";
		String posy="";
		// Column 0 is unused; columns 1 to 8 fill code through posy in constructor order, and any
		// extra columns are ignored.
		if(datas.length>8) {
			code = datas[1];
			type = datas[2];
			name = datas[3];
			parent_id = datas[4];
			zip = datas[5];
			area_code = datas[6];
			posx = datas[7];
			posy = datas[8];
		}else{
			// Short rows leave the remaining fields empty: "0,c1,2,N" splits into 4 parts and sets
			// only code, type and name, and split drops trailing empty parts, so "0,c1,2,N,,"
			// gives the same result.
			for(int i=1;i<datas.length;i++){
				switch (i) {
					case 1:
						code = datas[1];
						break;
					case 2:
						type = datas[2];
						break;
					case 3:
						name = datas[3];
						break;
					case 4:
						parent_id = datas[4];
						break;
					case 5:
						zip = datas[5];
						break;
					case 6:
						area_code = datas[6];
						break;
					case 7:
						posx = datas[7];
						break;
					case 8:
						posy = datas[8];
						break;
					default:
						break;
				}
			}
		}

		return new CityBean(code, type, name, parent_id,zip,area_code,posx,posy);
	}

}
