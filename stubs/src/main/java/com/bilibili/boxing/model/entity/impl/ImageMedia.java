// Stand-in for the boxing image picker's image item, which the picker marks when it is selected.
package com.bilibili.boxing.model.entity.impl;

import com.bilibili.boxing.model.entity.BaseMedia;

public class ImageMedia extends BaseMedia {
    protected boolean selected;

    public ImageMedia(String path) {
        super(path);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
