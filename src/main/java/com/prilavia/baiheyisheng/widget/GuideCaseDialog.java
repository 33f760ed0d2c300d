/*
 * Builds a dialog that pages through two guide layouts in a ViewPager and closes when its button
 * is pressed. The constructor inflates both pages once and keeps them in pageViews. showDialog
 * then attaches a fresh adapter over that list before showing, so the pager must not be used
 * before showDialog.
 */
package com.prilavia.baiheyisheng.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilavia.baiheyisheng.R;

import java.util.ArrayList;
import java.util.List;

public class GuideCaseDialog extends Dialog{

	private List<View> pageViews;    
	private ViewPager dialog_guide_case_viewpager;
	private RelativeLayout dialog_guide_case_knownBtn;
	pageAdapter adapter;
	public GuideCaseDialog(Context context) {
		super(context, R.style.MQDialog);
		setContentView(R.layout.dialog_guide_case);

        pageViews = new ArrayList<View>(); //初始化引导页
        pageViews.add(LayoutInflater.from(context).inflate(R.layout.page_case_guide1, null));
        pageViews.add(LayoutInflater.from(context).inflate(R.layout.page_case_guide2, null));

		dialog_guide_case_viewpager=(ViewPager) findViewById(R.id.dialog_guide_case_viewpager);
		dialog_guide_case_knownBtn=(RelativeLayout) findViewById(R.id.dialog_guide_case_knownBtn);
		dialog_guide_case_knownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuideCaseDialog.this.dismiss();
			}
		});
	}

	public void showDialog(){
        // Each call creates a new adapter over the same two page views; the views are not inflated
        // again.
        adapter = new pageAdapter();
		dialog_guide_case_viewpager.setAdapter(adapter);
		this.show();
	}

    class pageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view==object;
        }

        /**
         * The view stays in the container. With only two pages and the pager's default of one
         * offscreen page on each side, neither page is destroyed while swiping.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 页面不从容器中移除
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the pre-inflated view for this position, so the pager shows the same view
            // object every time.
            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }
    }


}
