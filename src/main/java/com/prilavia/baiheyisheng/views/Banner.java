/*
 * ViewPager that shows banner images and advances on its own. setImagesUrl builds one ImageView
 * per BannerBean, installs an adapter over them and starts a repeating Handler task. The task
 * moves one page forward every DELAY ms and wraps to the first; it skips while isAutoPlay is false
 * or there is a single image. The task is restarted on attach and removed on detach.
 */
package com.prilavia.baiheyisheng.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.baiheyisheng.Bean.BannerBean;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.constant;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 自动轮播的广告图：每 3 秒翻一页，isAutoPlay 为 false 时（手指拖动中）暂停
 */
public class Banner extends ViewPager {
    private static final int DELAY = 3000;
    /**
     * Public so outside code can pause paging; the task keeps rescheduling itself while paused.
     */
    public boolean isAutoPlay = true;
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * A Handler made without a Looper uses the constructing thread's looper; views are created on
     * the UI thread, so setCurrentItem runs there.
     */
    private Handler handler = new Handler();
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (isAutoPlay && imageViews.size() > 1) {
                // For example, with 3 images on page 2, (2+1) % 3 = 0 wraps to the first page.
                setCurrentItem((getCurrentItem() + 1) % imageViews.size());
            }
            // Reschedules itself unconditionally, so the loop runs until removeCallbacks stops it.
            handler.postDelayed(task, DELAY);
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagesUrl(List<BannerBean> list) {
        imageViews.clear();
        for (BannerBean b : list) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image URL is the Bannerpic prefix followed by the bean's image name.
            x.image().bind(iv, constant.Bannerpic + b.getImage(), SystemUtils.getImageOptionsBuffer());
            imageViews.add(iv);
        }
        // A new adapter on each call makes the pager rebuild its pages from the new list.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is the same ImageView instance every time; destroyItem detaches it
                // before it can be added again.
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }
        });
        // Removing the pending task first keeps repeated calls from stacking timers, which would
        // make the pages advance faster.
        handler.removeCallbacks(task);
        handler.postDelayed(task, DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer only when images exist, because it was removed on detach.
        if (imageViews.size() > 0) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(task);
        super.onDetachedFromWindow();
    }
}
