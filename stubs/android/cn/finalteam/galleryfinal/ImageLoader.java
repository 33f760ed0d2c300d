// Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ImageLoader (the UI library is not served
// by any registry): the image loader the app hands to CoreConfig.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
