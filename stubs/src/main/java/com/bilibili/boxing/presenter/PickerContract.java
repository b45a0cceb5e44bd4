// Stand-in for the boxing image picker's contract between its picker screen (View) and the
// presenter that loads media for it (Presenter), as the picker presenter
// com.bilibili.boxing.presenter.PickerPresenter uses it.
package com.bilibili.boxing.presenter;

import android.content.ContentResolver;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.List;

public interface PickerContract {

    /** The presenter. */
    interface Presenter {
        /** Loads one page of the album's media (all media when album is empty). */
        void loadMedias(int page, String album);

        /** Loads the albums. */
        void loadAlbums();

        /** Drops the view. */
        void destroy();

        /** Whether another page is left. */
        boolean hasNextPage();

        /** Whether a new page may be asked for now. */
        boolean canLoadNextPage();

        /** Loads the next page. */
        void loadNextPage();

        /** Marks the media of pages that are in the selection. */
        void checkSelectedMedia(List<BaseMedia> pages, List<BaseMedia> selected);
    }

    /** The picker screen. */
    interface View {
        void setPresenter(Presenter presenter);

        void clearMedia();

        ContentResolver getAppCr();

        void showMedia(List<BaseMedia> medias, int totalCount);

        void showAlbum(List<AlbumEntity> albums);
    }
}
