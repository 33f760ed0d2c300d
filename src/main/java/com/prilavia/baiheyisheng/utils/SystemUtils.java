/*
 * Builds xUtils ImageOptions presets for different image slots: general images, large and small
 * buffered images, case images, round avatars and comment pictures. Each preset sets scale types
 * and the drawables shown while loading or after a failure. It also turns a List into Base64 text
 * using Java serialization, and turns that text back into a List, so a list can be stored as a
 * plain string.
 */
package com.prilavia.baiheyisheng.utils;

import android.util.Base64;
import android.widget.ImageView;

import com.prilavia.baiheyisheng.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public class SystemUtils {

    public static ImageOptions getimageOptions() {
        // No loading drawable is set, so only a failure shows the launcher icon.
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.MATRIX)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    //大缓冲
    public static ImageOptions getImageOptionsBuffer() {
        // The placeholder is stretched with FIT_XY, while the loaded image is cropped to fill the
        // view.
        return new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.comment_img_loading)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }


    public static ImageOptions getImageOptionsCase() {
        // The fixed 330×213 dp size is converted to pixels by DensityUtil each time the preset is
        // built. The same drawable serves for both loading and failure.
        return new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(330), DensityUtil.dip2px(213))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.cas_cas_lod)
                .setFailureDrawableId(R.mipmap.cas_cas_lod)
                .build();
    }

    public static ImageOptions getImageOptionsBufferSmall() {
        // FIT_XY stretches the image to the view's exact bounds, without keeping its aspect ratio.
        return new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.img_loading_small)
                .setFailureDrawableId(R.mipmap.img_loading_small)
                .build();
    }

    public static ImageOptions getAvatarOptions() {
        // Decodes at 60×60 dp, center-crops, and draws the result as a circle.
        return new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(60), DensityUtil.dip2px(60))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.me_head_portrait)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .setCircular(true)
                .build();
    }

    /**
     * 评论列表图片的加载参数
     */
    public static ImageOptions getCommentListImgOptions() {
        // Fades the image in once loaded. No failure drawable is set, so a failed load keeps
        // whatever the view showed before.
        return new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFadeIn(true)
                .setLoadingDrawableId(R.mipmap.comment_img_loading)
                .build();
    }

    /**
     * 将List序列化为Base64字符串
     * @param sceneList
     * @return
     * @throws IOException
     */
    public static String SceneList2String(List sceneList) throws IOException {
        // The list and every element in it must be Serializable, or writeObject throws
        // NotSerializableException.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(sceneList);
        // Base64.DEFAULT inserts line breaks into the output. String2SceneList decodes with the
        // same flag and accepts them.
        String SceneListString = new String(Base64.encode(byteArrayOutputStream.toByteArray(),
                Base64.DEFAULT));
        objectOutputStream.close();
        return SceneListString;
    }

    public static List String2SceneList(String sceneListString)
            throws StreamCorruptedException, IOException, ClassNotFoundException {
        List list;
        // An empty string gives a new empty ArrayList instead of being decoded.
        if (sceneListString.length() > 0) {
            byte[] mobileBytes = Base64.decode(sceneListString.getBytes(),
                    Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    mobileBytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    byteArrayInputStream);
            // The stream must hold a List, such as one written by SceneList2String. Any other
            // object fails this cast with ClassCastException.
            list = (List) objectInputStream.readObject();
            objectInputStream.close();
        } else {
            list = new ArrayList();
        }
        return list;
    }
}
