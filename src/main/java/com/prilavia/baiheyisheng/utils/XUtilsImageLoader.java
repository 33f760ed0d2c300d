/*
 * Implements GalleryFinal's ImageLoader on top of xUtils, so the picker loads its thumbnails
 * through xUtils. displayImage binds the path to the view asynchronously; clearMemoryCache empties
 * xUtils' in-memory image cache.
 */
package com.prilavia.baiheyisheng.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.ImageLoader;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 给 GalleryFinal 用的图片加载器：用 xUtils 显示本地图片
 */
public class XUtilsImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
        // The same drawable serves for both loading and failure; the image is decoded at the
        // requested size and center-cropped.
        ImageOptions options = new ImageOptions.Builder()
                .setSize(width, height)
                .setLoadingDrawable(defaultDrawable)
                .setFailureDrawable(defaultDrawable)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(imageView, path, options);
    }

    @Override
    public void clearMemoryCache() {
        x.image().clearMemCache();
    }
}
