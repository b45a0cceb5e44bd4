package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize.UMShareAPI). The share stand-in
 * (ShareAction) opens no platform app and holds nothing, so no activity result belongs to a share
 * and there is nothing to release.
 */
public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no platform app was started: the result is not a share's
    }

    public void release() {
        // nothing held
    }
}
