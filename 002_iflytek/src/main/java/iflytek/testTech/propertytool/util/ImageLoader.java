/*
 * Loads an image into an ImageView through Glide, from either a URL string or a Drawable, with one
 * shared set of request options: a loading placeholder, an error image, center cropping, memory
 * caching and disk caching of all data.
 */
package iflytek.testTech.propertytool.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import iflytek.testTech.propertytool.R;

import java.lang.ref.WeakReference;

public class ImageLoader {

    /**
     * 图片加载配置
     */
    static RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.ic_image_loading)
            .error(R.mipmap.headphoto)
            .centerCrop()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    public static void loadImage(Context context, ImageView imageView, String url) {
        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }
        WeakReference<ImageView> reference = new WeakReference<>(imageView);
        // The thumbnail request at 0.1f shows a copy at one tenth of the full size while the full
        // image is still loading.
        Glide.with(context).load(url).apply(requestOptions).thumbnail(0.1f).into(reference.get());
    }

    public static void loadImage(Context context, ImageView imageView, Drawable drawable) {
        WeakReference<ImageView> reference = new WeakReference<>(imageView);
        Glide.with(context).load(drawable).apply(requestOptions).thumbnail(0.1f).into(reference.get());
    }
}
