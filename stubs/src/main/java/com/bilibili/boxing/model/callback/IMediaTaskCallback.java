// Stand-in for the boxing image picker's media callback, as its picker presenter uses it.
package com.bilibili.boxing.model.callback;

import java.util.List;

public interface IMediaTaskCallback<T> {
    /** One page of media, and the count of all media of the album. */
    void postMedia(List<T> medias, int totalCount);

    /** Whether the media at this path is left out. */
    boolean needFilter(String path);
}
