// Stand-in for the boxing image picker's media loader: reads the device's images and their albums
// from MediaStore, a page of 1000 at a time, as the picker presenter uses it.
package com.bilibili.boxing.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bilibili.boxing.model.callback.IAlbumTaskCallback;
import com.bilibili.boxing.model.callback.IMediaTaskCallback;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoxingManager {
    public static final int PAGE_SIZE = 1000;

    private static final BoxingManager instance = new BoxingManager();

    public static BoxingManager getInstance() {
        return instance;
    }

    /** One page of the images of an album (all images when album is empty), newest first. */
    public void loadMedia(ContentResolver cr, int page, String album, IMediaTaskCallback<BaseMedia> callback) {
        String selection = TextUtils.isEmpty(album) ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = TextUtils.isEmpty(album) ? null : new String[]{album};
        List<BaseMedia> medias = new ArrayList<>();
        int total = 0;
        // Unlike the library, which loads on a worker thread, this queries and calls back on the
        // caller's thread, and loadAlbum does the same.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                total = cursor.getCount();
                if (cursor.moveToPosition(page * PAGE_SIZE)) {
                    do {
                        String path = cursor.getString(0);
                        if (!callback.needFilter(path)) {
                            // Only the file path column is read, so each ImageMedia lacks the id,
                            // size and MIME type that the library's items carry.
                            medias.add(new ImageMedia(path));
                        }
                    } while (cursor.getPosition() < (page + 1) * PAGE_SIZE - 1 && cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        callback.postMedia(medias, total);
    }

    /** The albums that hold images, each with its count. */
    public void loadAlbum(ContentResolver cr, IAlbumTaskCallback callback) {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    names.put(id, cursor.getString(1));
                    Integer count = counts.get(id);
                    counts.put(id, count == null ? 1 : count + 1);
                }
            } finally {
                cursor.close();
            }
        }
        List<AlbumEntity> albums = new ArrayList<>();
        for (Map.Entry<String, String> entry : names.entrySet()) {
            albums.add(new AlbumEntity(entry.getKey(), entry.getValue(), counts.get(entry.getKey())));
        }
        callback.postAlbumList(albums);
    }
}
