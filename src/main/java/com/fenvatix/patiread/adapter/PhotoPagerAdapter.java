/*
 * Feeds a ViewPager one PhotoFragment per image URL, building each fragment from the URL at its
 * index; the page count equals the list size.
 */
package com.fenvatix.patiread.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenvatix.patiread.fragment.PhotoFragment;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> urlList;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<String> imgs) {
        super(fm);
        this.urlList = imgs;
    }

    @Override
    public Fragment getItem(int index) {

        return PhotoFragment.newInstance(urlList.get(index));
    }


    @Override
    public int getCount() {
        return urlList.size();
    }
}
