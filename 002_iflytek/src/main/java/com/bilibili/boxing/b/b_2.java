package com.bilibili.boxing.b;

import android.content.ContentResolver;
import android.text.TextUtils;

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
public class b_2 implements com.bilibili.boxing.b.a_2.a_3 {
    private com.bilibili.boxing.b.a_2.b_2 a;

    private b_3 f;
    private a_2 g;
    // number of pages
    private int b;
    // current page
    private int c;

    // whether a page is being loaded
    private boolean d;
    // album of the current query
    private String e;

    public b_2(com.bilibili.boxing.b.a_2.b_2 view) {
        a = view;
        a.setPresenter(this);
        // The WeakReference inside each callback keeps pending loads from holding this object
        // alive.
        f = new b_3(this);
        g = new a_2(this);
    }

    @Override
    public void a(int page, String album) {
        e = album;
        // Page 0 starts a new listing, so media already shown is cleared first and paging starts
        // again.
        if (page == 0) {
            a.clearMedia();
            c = 0;
        }
        ContentResolver cr = a.getAppCr();
        com.bilibili.boxing.model.a_2.a().a(cr, page, album, f);
    }

    @Override
    public void a() {
        ContentResolver cr = a.getAppCr();
        com.bilibili.boxing.model.a_2.a().a(cr, g);
    }

    @Override
    public void b() {
        // Late callbacks check for a null view and skip delivery.
        a = null;
    }

    @Override
    public boolean c() {
        return c < b;
    }

    @Override
    public boolean d() {
        return !d;
    }

    @Override
    public void e() {
        // The loading flag is set before the request, and the media callback clears it.
        c++;
        d = true;
        a(c, e);
    }

    @Override
    public void a(List<BaseMedia> pages, List<BaseMedia> selectedPaths) {
        // Null input on either side, or no pages, leaves all flags unchanged; an empty selection
        // unflags every page.
        if (pages == null || pages.size() == 0 || selectedPaths == null) {
            return;
        }
        Map<String, ImageMedia> pageMap = new HashMap<>(pages.size());
        for (BaseMedia page : pages) {
            if (page instanceof ImageMedia) {
                ImageMedia entity = (ImageMedia) page;
                // Every entry is unflagged first, then reflagged if its c() key is in the
                // selection. A non-ImageMedia entry ends the method early, leaving earlier entries
                // unflagged.
                entity.a(false);
                pageMap.put(entity.c(), entity);
            } else {
                return;
            }
        }
        for (BaseMedia path : selectedPaths) {
            if (pageMap.containsKey(path.c())) {
                pageMap.get(path.c()).a(true);
            }
        }
    }

    private static class b_3 implements com.bilibili.boxing.model.a.b_2<BaseMedia> {
        private WeakReference<b_2> a;

        b_3(b_2 presenter) {
            a = new WeakReference<>(presenter);
        }

        private b_2 a() {
            return a.get();
        }

        @Override
        public void a(List<BaseMedia> images, int totalCount) {
            b_2 presenter = a();
            if (presenter != null) {
                com.bilibili.boxing.b.a_2.b_2 view = presenter.a;
                if (view != null) {
                    view.showMedia(images, totalCount);
                }
                // Integer division. For example, 2500 gives 2, and c() stays true until c reaches
                // 2, so pages 0 to 2 load. A total under 1000 gives 0.
                presenter.b = totalCount / 1000;
                presenter.d = false;
            }
        }

        @Override
        public boolean a(String path) {
            return TextUtils.isEmpty(path) || !new File(path).exists();
        }
    }

    private static class a_2 implements com.bilibili.boxing.model.a.a_2 {
        private WeakReference<b_2> a;

        a_2(b_2 presenter) {
            a = new WeakReference<>(presenter);
        }

        private b_2 a() {
            return a.get();
        }

        @Override
        public void a(List<AlbumEntity> albums) {
            b_2 presenter = a();
            // Delivery is skipped if the presenter was collected or b() has dropped the view.
            if (presenter != null && presenter.a != null) {
                presenter.a.showAlbum(albums);
            }
        }
    }

}
