package com.bilibili.boxing.presenter;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.callback.IAlbumTaskCallback;
import com.bilibili.boxing.model.callback.IMediaTaskCallback;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages media and loads albums through a ContentResolver. Both result callbacks hold this object
 * weakly.
 */
public class PickerPresenter implements PickerContract.Presenter {
    private PickerContract.View view;

    private LoadMediaCallback mediaCallback;
    private LoadAlbumCallback albumCallback;
    // number of pages
    private int totalPages;
    // current page
    private int currentPage;

    // whether a page is being loaded
    private boolean loadingNextPage;
    // album of the current query
    private String currentAlbum;

    public PickerPresenter(PickerContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        // The WeakReference inside each callback keeps pending loads from holding this object
        // alive.
        mediaCallback = new LoadMediaCallback(this);
        albumCallback = new LoadAlbumCallback(this);
    }

    @Override
    public void loadMedias(int page, String album) {
        currentAlbum = album;
        // Page 0 starts a new listing, so media already shown is cleared first and paging starts
        // again.
        if (page == 0) {
            view.clearMedia();
            currentPage = 0;
        }
        ContentResolver cr = view.getAppCr();
        BoxingManager.getInstance().loadMedia(cr, page, album, mediaCallback);
    }

    @Override
    public void loadAlbums() {
        ContentResolver cr = view.getAppCr();
        BoxingManager.getInstance().loadAlbum(cr, albumCallback);
    }

    @Override
    public void destroy() {
        // Late callbacks check for a null view and skip delivery.
        view = null;
    }

    @Override
    public boolean hasNextPage() {
        return currentPage < totalPages;
    }

    @Override
    public boolean canLoadNextPage() {
        return !loadingNextPage;
    }

    @Override
    public void loadNextPage() {
        // The loading flag is set before the request, and the media callback clears it.
        currentPage++;
        loadingNextPage = true;
        loadMedias(currentPage, currentAlbum);
    }

    @Override
    public void checkSelectedMedia(List<BaseMedia> pages, List<BaseMedia> selectedPaths) {
        // Null input on either side, or no pages, leaves all flags unchanged; an empty selection
        // unflags every page.
        if (pages == null || pages.size() == 0 || selectedPaths == null) {
            return;
        }
        Map<String, ImageMedia> pageMap = new HashMap<>(pages.size());
        for (BaseMedia page : pages) {
            if (page instanceof ImageMedia) {
                ImageMedia entity = (ImageMedia) page;
                // Every entry is unflagged first, then reflagged if its getPath() key is in the
                // selection. A non-ImageMedia entry ends the method early, leaving earlier entries
                // unflagged.
                entity.setSelected(false);
                pageMap.put(entity.getPath(), entity);
            } else {
                return;
            }
        }
        for (BaseMedia path : selectedPaths) {
            if (pageMap.containsKey(path.getPath())) {
                pageMap.get(path.getPath()).setSelected(true);
            }
        }
    }

    private static class LoadMediaCallback implements IMediaTaskCallback<BaseMedia> {
        private WeakReference<PickerPresenter> presenterRef;

        LoadMediaCallback(PickerPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        private PickerPresenter getPresenter() {
            return presenterRef.get();
        }

        @Override
        public void postMedia(List<BaseMedia> images, int totalCount) {
            PickerPresenter presenter = getPresenter();
            if (presenter != null) {
                PickerContract.View view = presenter.view;
                if (view != null) {
                    view.showMedia(images, totalCount);
                }
                // Integer division. For example, 2500 gives 2, and hasNextPage() stays true until currentPage
                // reaches 2, so pages 0 to 2 load. A total under 1000 gives 0.
                presenter.totalPages = totalCount / BoxingManager.PAGE_SIZE;
                presenter.loadingNextPage = false;
            }
        }

        @Override
        public boolean needFilter(String path) {
            return TextUtils.isEmpty(path) || !new File(path).exists();
        }
    }

    private static class LoadAlbumCallback implements IAlbumTaskCallback {
        private WeakReference<PickerPresenter> presenterRef;

        LoadAlbumCallback(PickerPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        private PickerPresenter getPresenter() {
            return presenterRef.get();
        }

        @Override
        public void postAlbumList(List<AlbumEntity> albums) {
            PickerPresenter presenter = getPresenter();
            // Delivery is skipped if the presenter was collected or destroy() has dropped the view.
            if (presenter != null && presenter.view != null) {
                presenter.view.showAlbum(albums);
            }
        }
    }

}
