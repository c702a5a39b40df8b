/*
 * Reads and writes region rows through the ContentResolver at CONTENT_URI, converting between
 * cursor rows, ContentValues and CityBean. Implementing cityContent brings the column names, the
 * URI and the sort order into scope as bare constants. The list queries return null instead of an
 * empty list when the provider has no rows or the query fails. queryAllSheng and queryAllShi treat
 * that null as a broken database: they delete the file, re-import the asset through ChooseCityUtil
 * and keep the parsed list in datastatic. The code, city and district lookups then fall back to
 * filtering datastatic whenever the provider returns nothing.
 */
package com.fenvatix.patiread.db.city.contentprovider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fenvatix.patiread.db.city.ChooseCityUtil;
import com.fenvatix.patiread.db.city.CityBean;
import com.fenvatix.patiread.db.city.contentprovider.cityDataUtils.cityColumns;
import com.fenvatix.patiread.login.MyApplication;

import java.util.ArrayList;

public class cityDao implements cityDataUtils.cityContent {
	
	/** 日志标签 */
	public final String TAG="com.db.city.contentprovider."+cityDao.class.getSimpleName();
	
	
	/**
	 * Beans parsed during the last rebuild, shared by every static lookup as a fallback.
	 * queryAllSheng or queryAllShi sets it when the provider returns nothing and resets it to null
	 * as soon as either one gets rows.
	 */
	private static ArrayList<CityBean> datastatic ;
	
	/**
	 * 插入地区数据
	 */
	public static void insertCitys(ContentResolver contentResolver, ArrayList<CityBean> citys) {
		// 2.1 首先把data转化成ContentValue

		ArrayList<ContentValues> contentValues = changeData2ContentValue(citys);
		// 2.2 把转化好的ContentValue插入到表里面
		if (contentValues == null || contentValues.size() < 1) {
			// changeData2ContentValue gives null for a null or empty list, so both cases end here
			// without calling the provider.
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Builds one insert operation per row and sends them all in a single applyBatch call to
		// cityDB.AUTHORITY, which must match the host that cityDataUtils puts into CONTENT_URI.
		for (int i = 0; i < contentValues.size(); i++) {
			ContentProviderOperation build = ContentProviderOperation.newInsert(cityDao.CONTENT_URI).withValues(contentValues.get(i)).build();
			ops.add(build);
		}
		try {
			// Failures are only printed; the caller gets no signal, and ChooseCityUtil still
			// returns its parsed list.
			contentResolver.applyBatch(cityDB.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return;
	}
	
	private static ArrayList<ContentValues> changeData2ContentValue(ArrayList<CityBean> data) {
		// insertCitys checks for this null, which is why it is returned here instead of an empty
		// list.
		if (data == null || data.size() < 1) {
			return null;
		}
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
		
		for (int i = 0; i < data.size(); i++) {
			CityBean cityBean = data.get(i);
			
			ContentValues cv = new ContentValues();
			cv.put(cityColumns.code, cityBean.code);
			cv.put(cityColumns.type, cityBean.type);
			cv.put(cityColumns.name, cityBean.name);
			cv.put(cityColumns.parent_id, cityBean.parent_id);
			cv.put(cityColumns.zip, cityBean.zip);
			cv.put(cityColumns.area_code, cityBean.area_code);
			cv.put(cityColumns.posx, cityBean.posx);
			cv.put(cityColumns.posy, cityBean.posy);

			contentValues.add(cv);
		}
		return contentValues;
	}
	
	public static ArrayList<CityBean> queryAllSheng(ContentResolver contentResolver){
		// Selects type "2" rows; querySpecilShi links type "3" rows to these through parent_id
		// when isParend_id is true.
		ArrayList<CityBean> sdd = pQueryAllSheng(contentResolver,"2");
		// Null means there are no type "2" rows or the query failed. The file is deleted so that
		// loadAllCities_ToDb finds no file and re-imports the asset, and the answer is then
		// filtered from the parsed list, which is null if that list is empty too.
		if(sdd == null ){
			cityDataUtils.removeDbFile();
			datastatic = ChooseCityUtil.loadAllCities_ToDb(MyApplication.getApplication());
			return checkSpecilType("2");
		}else{
			// Rows came from the provider, so the old fallback list is dropped.
			datastatic = null;
		}
		return sdd ;
	}

	public static ArrayList<CityBean> queryAllShi(ContentResolver contentResolver){
		// Same rebuild path as queryAllSheng, but with type "3".
		ArrayList<CityBean> sdd = pQueryAllSheng(contentResolver,"3");
		if(sdd == null ){
			cityDataUtils.removeDbFile();
			datastatic = ChooseCityUtil.loadAllCities_ToDb(MyApplication.getApplication());
			return checkSpecilType("3");
		}else{
			datastatic = null;
		}


		return sdd ;
	}
	private static ArrayList<CityBean> pQueryAllSheng(ContentResolver contentResolver,String shengType){
		Cursor cursor = contentResolver.query(cityDao.CONTENT_URI, null, cityDao.type+"=?", new String[]{shengType}, cityDao.DEFAULT_SORT_ORDER);
		if(cursor==null){
			return null;
		}
		try {
			
			// An empty result returns null, not an empty list, and the callers read that null as a
			// reason to rebuild.
			if(cursor.moveToFirst()){
				ArrayList<CityBean> alldata = new ArrayList<CityBean>();
				
				// Column indexes are looked up once, before the loop, from the inherited
				// column-name constants; inside the loop, local variables with the same names hide
				// those constants.
				int col_code = cursor.getColumnIndexOrThrow(code);
				int col_type = cursor.getColumnIndexOrThrow(type);
				int col_name = cursor.getColumnIndexOrThrow(name);
				int col_parent_id = cursor.getColumnIndexOrThrow(parent_id);
				int col_zip = cursor.getColumnIndexOrThrow(zip);
				int col_area_code = cursor.getColumnIndexOrThrow(area_code);
				int col_posx = cursor.getColumnIndexOrThrow(posx);
				int col_posy = cursor.getColumnIndexOrThrow(posy);

				do{
					String code = cursor.getString(col_code);
					String type = cursor.getString(col_type);
					String name = cursor.getString(col_name);
					String parent_id = cursor.getString(col_parent_id);
					String zip = cursor.getString(col_zip);
					String area_code = cursor.getString(col_area_code);
					String posx = cursor.getString(col_posx);
					String posy = cursor.getString(col_posy);
					
					CityBean bb = new CityBean(code, type, name, parent_id,zip,area_code,posx,posy);
					alldata.add(bb);
				}while(cursor.moveToNext());
				
				return alldata;
			}else{
				return null;
			}
			
			
			
		} catch (Exception e) {
			// Any exception, such as getColumnIndexOrThrow finding no matching column, is also
			// reported as null, and the finally block still closes the cursor.
			return null;
		}finally {
			cursor.close();
		}
	}
	
	
	public static CityBean querySpecilCode(ContentResolver contentResolver,String code){
		if(TextUtils.isEmpty(code)){
			return null;
		}
		
		// Only the first matching row in _id order is returned. When the provider has none,
		// datastatic is searched one bean at a time for the same code, and null comes back if
		// neither source finds it.
		ArrayList<CityBean> quarySpecilCity = quarySpecilCity(contentResolver, cityColumns.code + "=?", new String[]{code});
		if(quarySpecilCity!=null){
			return quarySpecilCity.get(0);
		}else if(datastatic!=null && datastatic.size()>=1){
			for(int i = 0;i<datastatic.size();i++){
				CityBean aa = datastatic.get(i);
				if(aa!=null && (TextUtils.equals(code, aa.code))){
					return aa;
				}
			}
			return null ;
		}else{
			return null;
		}
	}
	
	
	
	
	
	public static ArrayList<CityBean> querySpecilShi(ContentResolver contentResolver,String shengCode,boolean isParend_id){
		// isParend_id chooses the column to match: true compares shengCode with parent_id and
		// false compares it with name; for example ("c1", true) asks for type "3" rows whose
		// parent_id is c1.
		ArrayList<CityBean> sdd = PquerySpecilShi(contentResolver, shengCode,isParend_id);
		// The datastatic fallback returns an empty list when nothing matches, whereas the provider
		// path returns null in that case; the fallback returns null only when datastatic is null
		// or empty.
		if(sdd==null){
			return checkSpecilType("3",shengCode,isParend_id);
		}else{
			return sdd;
		}
	}
	
	private static ArrayList<CityBean> PquerySpecilShi(ContentResolver contentResolver,String shengCode,boolean isParent){
		Cursor cursor = null ;
		try {
			// The column name is chosen in code and joined into the selection text, while the type
			// and shengCode values are bound as arguments.
			cursor = contentResolver.query(cityDao.CONTENT_URI, null, cityDao.type+"=? AND "+ (isParent ? cityDao.parent_id : cityDao.name)+"=?", new String[]{"3",shengCode}, cityDao.DEFAULT_SORT_ORDER);
			if(cursor==null){
				return null;
			}
			
			if(cursor.moveToFirst()){
				ArrayList<CityBean> alldata = new ArrayList<CityBean>();
				
				int col_code = cursor.getColumnIndexOrThrow(code);
				int col_type = cursor.getColumnIndexOrThrow(type);
				int col_name = cursor.getColumnIndexOrThrow(name);
				int col_parent_id = cursor.getColumnIndexOrThrow(parent_id);
				int col_zip = cursor.getColumnIndexOrThrow(zip);
				int col_area_code = cursor.getColumnIndexOrThrow(area_code);
				int col_posx = cursor.getColumnIndexOrThrow(posx);
				int col_posy = cursor.getColumnIndexOrThrow(posy);
				do{
					String code = cursor.getString(col_code);
					String type = cursor.getString(col_type);
					String name = cursor.getString(col_name);
					String parent_id = cursor.getString(col_parent_id);
					String zip = cursor.getString(col_zip);
					String area_code = cursor.getString(col_area_code);
					String posx = cursor.getString(col_posx);
					String posy = cursor.getString(col_posy);
					
					CityBean bb = new CityBean(code, type, name, parent_id,zip,area_code,posx,posy);
					alldata.add(bb);
				}while(cursor.moveToNext());
				
				return alldata;
				
			}else{
				return null ;
			}
			
		} catch (Exception e) {
			return null ;
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	private static ArrayList<CityBean> checkSpecilType(String type){
		// Returns null when there is no fallback list; otherwise returns a new list, possibly
		// empty, of the beans whose type matches.
		if(datastatic!=null && datastatic.size()>=1){
			ArrayList<CityBean> bùbù = new ArrayList<CityBean>();
			for(int i = 0;i<datastatic.size();i++){
				CityBean aa = datastatic.get(i);
				if(aa!=null && (TextUtils.equals(type, aa.type))){
					 bùbù.add(aa);
				}
			}
			return bùbù ;
		}else{
			return null;
		}
	}
	
	private static ArrayList<CityBean> checkSpecilType(String type,String shengCodeOrShi,boolean isPrarent){
		if(datastatic!=null && datastatic.size()>=1){
			ArrayList<CityBean> bùbù = new ArrayList<CityBean>();
			for(int i = 0;i<datastatic.size();i++){
				CityBean aa = datastatic.get(i);
				// Null beans are skipped; the value is compared with parent_id or with name
				// depending on isPrarent, the same choice the provider queries make.
				if(aa!=null && (TextUtils.equals(type, aa.type)) && (TextUtils.equals(shengCodeOrShi, (isPrarent?aa.parent_id:aa.name)))){
					 bùbù.add(aa);
				}
			}
			return bùbù ;
		}else{
			return null;
		}
	}
	
	
	public static ArrayList<CityBean> querySpecilQu(ContentResolver contentResolver,String shiCode,boolean isParend_id){
		// Follows the same pattern as querySpecilShi, but for type "4" rows matched to shiCode.
		ArrayList<CityBean> sdd = PquerySpecilQu(contentResolver, shiCode,isParend_id);
		if(sdd==null){
			return checkSpecilType("4",shiCode,isParend_id);
		}else{
			return sdd;
		}
	}

	private static ArrayList<CityBean> PquerySpecilQu(ContentResolver contentResolver,String shiCode,boolean isParend_id){
		Cursor cursor = null ;
		try {
			cursor = contentResolver.query(cityDao.CONTENT_URI, null,cityDao.type+"=? AND "+ (isParend_id?cityDao.parent_id:cityDao.name)+"=?", new String[]{"4",shiCode}, cityDao.DEFAULT_SORT_ORDER);
			if(cursor==null){
				return null;
			}
			
			if(cursor.moveToFirst()){
				ArrayList<CityBean> alldata = new ArrayList<CityBean>();
				
				int col_code = cursor.getColumnIndexOrThrow(code);
				int col_type = cursor.getColumnIndexOrThrow(type);
				int col_name = cursor.getColumnIndexOrThrow(name);
				int col_parent_id = cursor.getColumnIndexOrThrow(parent_id);
				int col_zip = cursor.getColumnIndexOrThrow(zip);
				int col_area_code = cursor.getColumnIndexOrThrow(area_code);
				int col_posx = cursor.getColumnIndexOrThrow(posx);
				int col_posy = cursor.getColumnIndexOrThrow(posy);
				
				do{
					String code = cursor.getString(col_code);
					String type = cursor.getString(col_type);
					String name = cursor.getString(col_name);
					String parent_id = cursor.getString(col_parent_id);
					String zip = cursor.getString(col_zip);
					String area_code = cursor.getString(col_area_code);
					String posx = cursor.getString(col_posx);
					String posy = cursor.getString(col_posy);
					
					CityBean bb = new CityBean(code, type, name, parent_id,zip,area_code,posx,posy);
					alldata.add(bb);
				}while(cursor.moveToNext());
				
				return alldata;
				
				
			}else{
				return null ;
			}
			
		} catch (Exception e) {
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		
		// Exceptions are swallowed above; after the cursor is closed, control falls through to
		// this final null.
		return null;
	}
	
	
	
	
	
	public static ArrayList<CityBean> quarySpecilCity(ContentResolver contentResolver,String where,String[] selectionArgs) {
		Cursor cursor = null ;
		try {
			// where and selectionArgs reach the provider unchanged, so the caller must supply one
			// argument for each placeholder.
			cursor = contentResolver.query(cityDao.CONTENT_URI, null, where, selectionArgs, cityDao.DEFAULT_SORT_ORDER);
			if(cursor==null){
				return null;
			}
			
			if(cursor.moveToFirst()){
				
				ArrayList<CityBean> alldata = new ArrayList<CityBean>();
				int col_code = cursor.getColumnIndexOrThrow(code);
				int col_type = cursor.getColumnIndexOrThrow(type);
				int col_name = cursor.getColumnIndexOrThrow(name);
				int col_parent_id = cursor.getColumnIndexOrThrow(parent_id);
				int col_zip = cursor.getColumnIndexOrThrow(zip);
				int col_area_code = cursor.getColumnIndexOrThrow(area_code);
				int col_posx = cursor.getColumnIndexOrThrow(posx);
				int col_posy = cursor.getColumnIndexOrThrow(posy);

				do{
					String code = cursor.getString(col_code);
					String type = cursor.getString(col_type);
					String name = cursor.getString(col_name);
					String parent_id = cursor.getString(col_parent_id);
					String zip = cursor.getString(col_zip);
					String area_code = cursor.getString(col_area_code);
					String posx = cursor.getString(col_posx);
					String posy = cursor.getString(col_posy);
					
					CityBean bb = new CityBean(code, type, name, parent_id,zip,area_code,posx,posy);
					alldata.add(bb);
				}while(cursor.moveToNext());
				
				return alldata;
				
				
			}else{
				return null ;
			}
			
		} catch (Exception e) {
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return null;
	}

	
	
	
	
	
}
