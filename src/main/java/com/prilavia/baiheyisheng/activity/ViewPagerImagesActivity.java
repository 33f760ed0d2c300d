/*
 * Shows a full-screen, swipeable gallery of images whose addresses and starting index arrive in
 * the launching intent. Each page is a zoomable PhotoView filled asynchronously by the xUtils
 * image loader, and a single tap closes the screen. A row of dots mirrors the pages. page_temp
 * holds the highlighted dot's index and is shared by the dot setup, the initial setCurrentItem and
 * the page-change listener.
 */
package com.prilavia.baiheyisheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.widget.ViewPagerFixed;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerImagesActivity extends BaseActivity {


    private ViewPagerFixed viewPager;
    /**
     * One dot per image, indexed the same way as the pager's pages.
     */
    private ImageView[] tips;

    private List<String> images;

    ImageOptions imageOptions;

    /**
     * Index of the highlighted dot. It starts from the temp_page extra and follows each newly
     * selected page.
     */
    private int page_temp = 0;

    PhotoViewAttacher mAttacher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_images);
        viewPager = (ViewPagerFixed) findViewById(R.id.viewpager1);
        LinearLayout tipsBox = (LinearLayout) findViewById(R.id.tipsBox);
        // 获取前页传递过来的图片地址
        Intent intent = getIntent();
        // The images extra's size sets both the number of dots and the number of pages.
        images = intent.getStringArrayListExtra("images");
        // When the extra is absent the gallery opens on the first image.
        page_temp = intent.getIntExtra("temp_page", 0);

        // 将点点加入到ViewGroup中
        tips = new ImageView[images.size()];
        for (int i = 0; i < tips.length; i++) {
            ImageView img = new ImageView(ViewPagerImagesActivity.this);
            img.setLayoutParams(new LinearLayout.LayoutParams(8, 8));
            tips[i] = img;

            // Only the starting page's dot uses dot_l. For example, with 4 images and temp_page 2,
            // the dots read m, m, l, m.
            if (i == page_temp) {
                img.setBackgroundResource(R.mipmap.dot_l);
            } else {
                img.setBackgroundResource(R.mipmap.dot_m);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            tipsBox.addView(img, params);
        }
        // 填充ViewPager的数据适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page object is the PhotoView that instantiateItem returns, so identity
                // comparison is enough.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {

                return images.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // When the pager discards a page, its view is removed from the container so it
                // does not stay attached.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                PhotoView im = new PhotoView(ViewPagerImagesActivity.this);
                // bind loads the address into the view asynchronously with the options built at
                // the end of onCreate.
                x.image().bind(im, images.get(position), imageOptions);
                im.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                // The view is added to the container before it is returned, as the pager expects
                // from instantiateItem.
                container.addView(im);
                return im;
            }

        };

        viewPager.setAdapter(mPagerAdapter);

        // The jump happens before the listener is registered, so onPageSelected does not fire for
        // it; the starting dot was already highlighted in the loop.
        viewPager.setCurrentItem(page_temp);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The old dot is cleared before page_temp is overwritten; reversing these steps
                // would lose the index that still needs clearing.
                tips[page_temp].setBackgroundResource(R.mipmap.dot_m);
                page_temp = position;
                tips[position].setBackgroundResource(R.mipmap.dot_l);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Loading and failure drawables stand in while an image downloads or if it fails, and both
        // the placeholder and the image are fit-centered.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.comment_img_loading)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setFailureDrawableId(R.mipmap.icon).build();


    }


}
