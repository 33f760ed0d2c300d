/*
 * Shrinks an image file to fit a byte budget and optional size bounds, then writes it to another
 * path. compressImage picks a power-of-two sample size from the image bounds and decodes at that
 * size. It then encodes in memory in a loop, lowering JPEG quality and then halving dimensions,
 * until the bytes fit or a side reaches 1 pixel. The last encoding is written to destPath.
 */
package com.prilavia.baiheyisheng.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtils {

    /**
     * 把 srcPath 的图片压缩到不超过 maxSize 字节后写到 destPath
     *
     * @param isPng  true 存 PNG（无损，只靠缩小尺寸），false 存 JPEG（先降质量再缩小）
     * @param width  最大宽度，0 表示不限
     * @param height 最大高度，0 表示不限
     * @return 是否写成功
     */
    public static boolean compressImage(String srcPath, String destPath, boolean isPng, int maxSize, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // The sample doubles until both bounds hold. For example, a 4000×3000 image with width
        // 1000 and height 0 goes 1 → 2 → 4, because 4000/4 = 1000 is no longer greater than 1000.
        while ((width > 0 && options.outWidth / sample > width) || (height > 0 && options.outHeight / sample > height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // An unreadable or non-image source returns false before destPath or its folders are
        // created.
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        while (true) {
            baos.reset();
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, baos);
            // The loop also stops once a side is 1 pixel, so a result still larger than maxSize is
            // written anyway.
            if (baos.size() <= maxSize || bitmap.getWidth() <= 1 || bitmap.getHeight() <= 1) {
                break;
            }
            // JPEG quality steps 90 → 70 → 50 → 30, and only then does halving start. PNG ignores
            // quality, so it goes straight to halving.
            if (!isPng && quality > 30) {
                quality -= 20;
            } else {
                // Integer halving, so a side of 3 becomes 1. The old bitmap is recycled
                // immediately to free its pixels.
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                bitmap.recycle();
                bitmap = smaller;
            }
        }
        // baos still holds the last encoding, so the bitmap can be freed before the file is
        // written.
        bitmap.recycle();
        File dest = new File(destPath);
        // Creates any missing parent folders; a bare file name has no parent, so nothing is
        // created.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            baos.writeTo(fos);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
