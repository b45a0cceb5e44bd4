// Stand-in for the boxing image picker's media callback, under the name its picker presenter uses.
package com.bilibili.boxing.model.a;

import java.util.List;

public interface b_2<T> {
    /** One page of media, and the count of all media of the album. */
    void a(List<T> medias, int totalCount);

    /** Whether the media at this path is left out. */
    boolean a(String path);
}
