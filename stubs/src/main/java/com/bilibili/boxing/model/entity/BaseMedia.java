// Stand-in for the boxing image picker's media item: a file on the device, known by its path.
package com.bilibili.boxing.model.entity;

public abstract class BaseMedia {
    protected String path;

    public BaseMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
