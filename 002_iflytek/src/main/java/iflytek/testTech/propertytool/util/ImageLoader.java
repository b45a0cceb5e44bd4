package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import iflytek.testTech.propertytool.R;

import java.lang.ref.WeakReference;

/**
 * Static helpers that start image loads through Glide, all sharing one request configuration built
 * when the class loads.
 */
public class ImageLoader {

    /**
     * 图片加载配置
     */
    static com.bumptech.glide.e.f requestOptions = (com.bumptech.glide.e.f) new com.bumptech.glide.e.f()
            .a(R.mipmap.ic_image_loading)
            .b(R.mipmap.headphoto)
            .f()
            .b(false)
            .a(com.bumptech.glide.load.b.j.a);

    /**
     * A null imageView fails fast with IllegalArgumentException, before any request is started.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }
        WeakReference<ImageView> reference = new WeakReference<>(imageView);
        com.bumptech.glide.c_2.b(context).a(url).a(requestOptions).a(0.1f).a(reference.get());
    }

    public static void loadImage(Context context, ImageView imageView, Drawable drawable) {
        WeakReference<ImageView> reference = new WeakReference<>(imageView);
        com.bumptech.glide.c_2.b(context).a(drawable).a(requestOptions).a(0.1f).a(reference.get());
    }
}
