/*
 * Finds the region database file, builds the create and drop SQL for its table, and defines the
 * content URIs and column names that cityDao relies on.
 */
package com.fenvatix.patiread.db.city.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvatix.patiread.db.base.DbBaseColumns;
import com.fenvatix.patiread.db.tools.CreatTableUtil;
import com.fenvatix.patiread.db.tools.SqlLanguageUtil;
import com.fenvatix.patiread.utils.FileTools;

import java.io.File;

/**
 * 存放各个表的uri,可以获得各个表的内容提供者操作对象
 */
public class cityDataUtils {
	/** TAG */
	public final String TAG = "com.db.city.contentprovider.cityDataUtils";
	/**
	 * 数据库文件应该放在哪个地方地址
	 * 
	 * @return
	 */

	public static String getSDCardDatabaseDirPathName() {
		// The directory that holds the database file; checkDbExist and removeDbFile both append
		// cityDB.DATABASE_NAME to it, so they always point at the same file.
		return FileTools.GetInstance().getCacheDir() + "/pati/citydata/";
	}

	private static String getSdcardDataName(){
		return FileTools.GetInstance().GetFileBasePath() + "/pati/citydata/";
	}

	public static boolean checkDbExist() {
		String sdcardDataName = getSdcardDataName();
		String sdCardDatabaseDirPathName = getSDCardDatabaseDirPathName();

		// When the file base path and the cache dir resolve to the same directory, removeFiles is
		// called on that directory before the existence check.
		if(TextUtils.equals(sdcardDataName,sdCardDatabaseDirPathName)){
			FileTools.GetInstance().removeFiles(sdcardDataName);
		}

		File file1 = new File(sdCardDatabaseDirPathName + cityDB.DATABASE_NAME);
		return file1.exists();
	}

	public static void removeDbFile(){
		// Removing this path lets the next checkDbExist call find no file, so
		// ChooseCityUtil.loadAllCities_ToDb imports the asset again.
		String path = getSDCardDatabaseDirPathName() + cityDB.DATABASE_NAME;
		FileTools.GetInstance().removeFiles(path);
	}

	/**
	 * 对表的数据库表语言进行创建表。
	 */
	public static final String getCreateTableSql() {
		/**
		 * 采用创建表语言辅助工具，生成创建表的语言
		 */
		CreatTableUtil tableUtil = new CreatTableUtil(TABLE_NAME);
		// Columns are added between begin and end in the order written, each through addString.
		tableUtil.begin();
		{
			tableUtil.addString(cityColumns.code);
			tableUtil.addUniqueKeyworld();

			tableUtil.addString(cityColumns.type);
			tableUtil.addString(cityColumns.name);
			tableUtil.addString(cityColumns.parent_id);

			tableUtil.addString(cityColumns.zip);
			tableUtil.addString(cityColumns.area_code);
			tableUtil.addString(cityColumns.posx);
			tableUtil.addString(cityColumns.posy);
		}
		tableUtil.end();
		return tableUtil.toString();
	}
	
	/**
	* 对表的数据库表语言进行删除表 。
	*/
	public static final String getDropTableSql() {
		// 删除表
		return SqlLanguageUtil.getDropTableSql(TABLE_NAME);
	}

	/**
	 * Must stay equal to cityDB.AUTHORITY: the URIs below use this host, while cityDao.insertCitys
	 * sends its batch to AUTHORITY.
	 */
	public static final String TABLE_HOST = "com.fenvatix.patiread.city.db.provider";
	public static final String TABLE_NAME = "citys";
	public final static String TABLE_RANGE_NAME = cityRange.class.getName();
	public final static String TABLE_NOTIFICATION = "city_page_notification";

	/**
	 * 表的内容描述接口类
	 */
	public interface cityContent extends cityColumns {

		/**
		 * cityDao passes this as the sort order of every query, so rows come back in ascending _id
		 * order.
		 */
		String DEFAULT_SORT_ORDER = "_id ASC";
		Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ TABLE_HOST + "/" + TABLE_RANGE_NAME + "/" + TABLE_NAME);
		Uri NOTIFICATION_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ TABLE_HOST + "/" + TABLE_RANGE_NAME + "/" + TABLE_NOTIFICATION);
		String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
				+ TABLE_RANGE_NAME + "/" + TABLE_NAME;
	}

	/**
	 * 表的结构描述接口类。
	 */
	public interface cityColumns extends DbBaseColumns {
		/**
		 * Each constant's value equals its own name, and cityDao uses these both as ContentValues
		 * keys and as cursor column names.
		 */
		String code = "code";

		String type = "type";

		String name = "name";

		String parent_id = "parent_id";

		String zip = "zip";

		String area_code = "area_code";

		String posx = "posx";

		String posy = "posy";



	}
}
