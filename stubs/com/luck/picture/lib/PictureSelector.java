// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelector): create(activity)
// .openGallery(…) starts a selection (see PictureSelectionModel); obtainMultipleResult(data)
// turns the picker's answer into LocalMedia files.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType comes from PictureMimeType; only pictures are offered. */
    public PictureSelectionModel openGallery(int mimeType) {
        // mimeType is ignored here, unlike PictureSelector, where ofVideo or ofAll also lists
        // videos.
        return new PictureSelectionModel(activity);
    }

    /** The pictures picked for the last forResult, in onActivityResult; empty when none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        return PictureSelectionModel.readResult(data);
    }
}
