/*
 * Base for list items that lazily keep a list of image URLs, seeded from getPhotoUrl; subclasses
 * override getPhotoUrl, and the default here returns null.
 */
package com.fenvatix.patiread.data;

import android.text.TextUtils;

import java.util.ArrayList;

public class BaseListItemData {

    private ArrayList<String> imgurls;
    public final String TAG = "com.fenvatix.baseData.data.BaseListItemData";

    public void addPhotoUrl(String purl) {
        if (TextUtils.isEmpty(purl)) {
            return;
        }
        // getImages already seeds the list when a photo URL exists, so this branch creates the
        // list and purl is appended after any seed.
        ArrayList<String> pimgs = getImages();
        if (pimgs == null) {
            pimgs = new ArrayList<String>();
            String pp = getPhotoUrl();
            if (!TextUtils.isEmpty(pp)) {
                pimgs.add(pp);
            }
            imgurls = pimgs;
        }
        pimgs.add(purl);
    }

    public ArrayList<String> getImages() {
        if (imgurls != null) {
            return imgurls;
        }
        // With no stored list and an empty photo URL, this returns null rather than an empty list,
        // and nothing is cached.
        String pp = getPhotoUrl();
        if (TextUtils.isEmpty(pp)) {
            return null;
        }
        imgurls = new ArrayList<String>();
        imgurls.add(pp);
        return imgurls;
    }

    public String getPhotoUrl() {
        return null;
    }
}
