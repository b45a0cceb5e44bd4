package com.bilibili.boxing.loader;

import android.widget.ImageView;

/**
 * Stand-in for the boxing image picker's image loader (com.bilibili.boxing.loader.IBoxingMediaLoader):
 * the app gives the picker the code that draws an image file into a view.
 */
public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}
