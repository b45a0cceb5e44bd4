// Stand-in for the boxing image picker's contract between its picker screen (b_2, the view) and
// the presenter that loads media for it (a_3), under the names the picker presenter
// com.bilibili.boxing.b.b_2 uses.
package com.bilibili.boxing.b;

import android.content.ContentResolver;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.List;

public interface a_2 {

    /** The presenter. */
    interface a_3 {
        /** Loads one page of the album's media (all media when album is empty). */
        void a(int page, String album);

        /** Loads the albums. */
        void a();

        /** Drops the view. */
        void b();

        /** Whether another page is left. */
        boolean c();

        /** Whether a new page may be asked for now. */
        boolean d();

        /** Loads the next page. */
        void e();

        /** Marks the media of pages that are in the selection. */
        void a(List<BaseMedia> pages, List<BaseMedia> selected);
    }

    /** The picker screen. */
    interface b_2 {
        void setPresenter(a_3 presenter);

        void clearMedia();

        ContentResolver getAppCr();

        void showMedia(List<BaseMedia> medias, int totalCount);

        void showAlbum(List<AlbumEntity> albums);
    }
}
