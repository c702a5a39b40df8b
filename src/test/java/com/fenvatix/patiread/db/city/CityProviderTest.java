/*
 * Registers cityProvider under cityDB.AUTHORITY and queries it through cityDao with the
 * application's ContentResolver. Each level's code is passed in to look up the next level down.
 */
package com.fenvatix.patiread.db.city;

import android.content.ContentResolver;

import com.fenvatix.patiread.db.city.contentprovider.cityDB;
import com.fenvatix.patiread.db.city.contentprovider.cityDao;
import com.fenvatix.patiread.db.city.contentprovider.cityProvider;
import com.fenvatix.patiread.login.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The region wheel's queries (RegionSpainnerManager) through cityProvider, which copies the
 * bundled city.db on first use.
 */
@RunWith(RobolectricTestRunner.class)
public class CityProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Set before the provider is registered, because setupContentProvider creates the
        // provider, which may need the context at that point.
        MyApplication.context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(cityProvider.class, cityDB.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void provincesLeadToTheirCitiesAndDistricts() {
        ArrayList<CityBean> provinces = cityDao.queryAllSheng(resolver);
        assertEquals("[浙江省, 江苏省, 广东省]", provinces.toString());

        // Cities are looked up by a province's code, and districts by a city's code. Index 2 picks
        // the third province and index 1 the second city.
        ArrayList<CityBean> cities = cityDao.querySpecilShi(resolver, provinces.get(2).code, true);
        assertEquals("[广州市, 深圳市, 佛山市]", cities.toString());
        assertEquals("[罗湖区, 福田区, 南山区]", cityDao.querySpecilQu(resolver, cities.get(1).code, true).toString());
    }

    @Test
    public void aPlaceWithoutChildrenGivesNull() {
        cityDao.queryAllSheng(resolver);

        // A code with no child rows gives null rather than an empty list.
        assertNull(cityDao.querySpecilQu(resolver, "440305", true));
    }
}
