// Stand-in for the boxing image picker's album callback, as its picker presenter uses it.
package com.bilibili.boxing.model.callback;

import com.bilibili.boxing.model.entity.AlbumEntity;

import java.util.List;

public interface IAlbumTaskCallback {
    void postAlbumList(List<AlbumEntity> albums);
}
