/*
 * Serves the bundled city database through the base provider. On create it copies the packaged
 * city.db asset to the storage database path, unless that file is already there. It also gives the
 * base the class names of the city and subject list range handlers, the authority, the file name
 * and version 1.
 */
package com.fenvatix.patiread.db.city.contentprovider;

import com.fenvatix.patiread.db.base.DbBaseProvider;
import com.fenvatix.patiread.db.sublist.subjectListRange;
import com.fenvatix.patiread.utils.FileTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class cityProvider extends DbBaseProvider {
	public final String TAG = cityProvider.class.getName();

	@Override
	protected void OnCreate() {
		// Returning here keeps a database already on disk from being overwritten by the asset.
		if (cityDataUtils.checkDbExist()) {
			return;
		}
		// Copy the bundled database from the assets on first use
		InputStream is = null;
		try {
			is = getContext().getAssets().open("city.db");
			// The directory string is joined straight onto city.db, so it must end with a path
			// separator.
			FileTools.GetInstance().writeFile(
					getSDCardDatabaseDirPathName() + getDatabaseName(), is);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected ArrayList<String> OnUpgradeHelp() {
		ArrayList<String> ranges = new ArrayList<String>();
		ranges.add(cityRange.class.getName());
		ranges.add(subjectListRange.class.getName());
		return ranges;
	}

	@Override
	protected String getSDCardDatabaseDirPathName() {
		return cityDataUtils.getSDCardDatabaseDirPathName();
	}

	@Override
	protected String getDatabaseHost() {
		return "com.fenvatix.patiread.city.db.provider";
	}

	@Override
	protected String getDatabaseName() {
		return "city.db";
	}

	@Override
	protected int getDatabaseVersion() {
		return 1;
	}

}
