package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stand-in for the EasyPhotos album library (no registry serves it): createAlbum gives the builder
 * whose start(requestCode) opens the system's image picker through AlbumActivity; the caller's
 * onActivityResult then gets RESULT_OK with the chosen pictures' file paths under RESULT_PATHS.
 */
public final class EasyPhotos {
    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";

    private EasyPhotos() {
    }

    /** isShowCamera also offers taking a photo, stored through the FileProvider authority set on the builder. */
    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        // The image engine is ignored here, unlike EasyPhotos, whose album loads its pictures
        // through it.
        return new AlbumBuilder(activity, isShowCamera);
    }
}
