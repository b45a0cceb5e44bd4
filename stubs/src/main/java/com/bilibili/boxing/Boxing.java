package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the boxing image picker's entry (com.bilibili.boxing.Boxing): starts the picker
 * screen for a result, and reads the picked images back from that result.
 */
public class Boxing {
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";
    public static final String EXTRA_PLACEHOLDER = "com.bilibili.boxing.Boxing.placeholder";

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    public Boxing withIntent(Context context, Class<?> cls) {
        intent = new Intent(context, cls);
        intent.putExtra(EXTRA_PLACEHOLDER, config.getMediaPlaceHolderRes());
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The picked images, or null when the result holds none.
     */
    public static List<BaseMedia> getResult(Intent data) {
        if (data == null || data.getStringArrayListExtra(EXTRA_RESULT) == null) {
            return null;
        }
        List<BaseMedia> medias = new ArrayList<>();
        for (String path : data.getStringArrayListExtra(EXTRA_RESULT)) {
            medias.add(new ImageMedia(path));
        }
        return medias;
    }
}
