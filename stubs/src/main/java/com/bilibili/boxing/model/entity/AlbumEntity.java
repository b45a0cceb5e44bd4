// Stand-in for the boxing image picker's album: one folder (media bucket) of images.
package com.bilibili.boxing.model.entity;

public class AlbumEntity {
    public final String id;
    public final String name;
    public final int count;

    public AlbumEntity(String id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
