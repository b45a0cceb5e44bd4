/*
 * Unlike the library's picker, which loads images from MediaStore through its presenter, this
 * screen walks the two folders on disk itself in onCreate, on the main thread, and sorts the files
 * by modification time before building its list.
 */
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the boxing image picker's screen (com.bilibili.boxing_impl.ui.BoxingActivity): lists
 * the image files in external storage's Pictures and DCIM folders, newest first, each with its
 * thumbnail drawn by the app's media loader; tapping one returns it as Boxing's result.
 */
public class BoxingActivity extends Activity {
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        final int placeholder = getIntent().getIntExtra(Boxing.EXTRA_PLACEHOLDER, 0);
        final int size = (int) (64 * getResources().getDisplayMetrics().density);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setGravity(Gravity.CENTER);
        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(getContext());
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(size, size));
                    row.addView(new TextView(getContext()));
                }
                ImageView thumb = (ImageView) row.getChildAt(0);
                if (placeholder != 0) {
                    thumb.setImageResource(placeholder);
                }
                File image = getItem(position);
                if (BoxingMediaLoader.getInstance().getLoader() != null) {
                    BoxingMediaLoader.getInstance().getLoader().displayThumbnail(thumb, image.getAbsolutePath(), size, size);
                }
                ((TextView) row.getChildAt(1)).setText(image.getName());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<>();
                result.add(images.get(position).getAbsolutePath());
                // The result holds one path string, while the library's picker puts BaseMedia
                // items under its result extra.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Boxing.EXTRA_RESULT, result));
                finish();
            }
        });
        setContentView(root);
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                images.add(file);
            }
        }
    }
}
