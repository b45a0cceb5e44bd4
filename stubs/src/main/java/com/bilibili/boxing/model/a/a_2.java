// Stand-in for the boxing image picker's album callback, under the name its picker presenter uses.
package com.bilibili.boxing.model.a;

import com.bilibili.boxing.model.entity.AlbumEntity;

import java.util.List;

public interface a_2 {
    void a(List<AlbumEntity> albums);
}
