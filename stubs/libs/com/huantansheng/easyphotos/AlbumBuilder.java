package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the EasyPhotos album library's album builder: the settings QRcodeActivity makes, then
 * start, which opens AlbumActivity for the caller's request code.
 */
public class AlbumBuilder {
    private final Activity activity;
    private final boolean showCamera;
    private String authority;
    private int count = 1;

    AlbumBuilder(Activity activity, boolean showCamera) {
        this.activity = activity;
        this.showCamera = showCamera;
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.authority = authority;
        return this;
    }

    /** The most pictures that may be chosen; above 1 the picker allows several. */
    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class)
                .putExtra(AlbumActivity.EXTRA_COUNT, count)
                .putExtra(AlbumActivity.EXTRA_AUTHORITY, showCamera ? authority : null);
        activity.startActivityForResult(intent, requestCode);
    }
}
