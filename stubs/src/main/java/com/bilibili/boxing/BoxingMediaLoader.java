package com.bilibili.boxing;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

/**
 * Stand-in for the boxing image picker's BoxingMediaLoader (com.bilibili.boxing.BoxingMediaLoader):
 * holds the image loader the app gives the picker.
 */
public class BoxingMediaLoader {
    private static final BoxingMediaLoader instance = new BoxingMediaLoader();
    private IBoxingMediaLoader loader;

    public static BoxingMediaLoader getInstance() {
        return instance;
    }

    public void init(IBoxingMediaLoader loader) {
        this.loader = loader;
    }

    public IBoxingMediaLoader getLoader() {
        return loader;
    }
}
