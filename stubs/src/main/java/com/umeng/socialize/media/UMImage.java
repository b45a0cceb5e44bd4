package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng share's image (com.umeng.socialize.media.UMImage): a picture from the app's
 * resources, used as a shared page's thumbnail.
 */
public class UMImage {
    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context.getApplicationContext();
        this.resId = resId;
    }
}
