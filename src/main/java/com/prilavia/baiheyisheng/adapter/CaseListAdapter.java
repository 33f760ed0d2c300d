/*
 * Feeds a list of cases. Each row shows up to three tags plus a "more" marker, the complaint text,
 * read and comment counts, a one-line doctor summary, a marker that stays only when getIs_help()
 * is 1, and a swipeable ViewPager of the case's images with an "n/total" counter. Tapping an image
 * opens ViewPagerImagesActivity at that image. Tapping the row opens CaseDetailsActivity for the
 * case id and, one second later, raises the local read count and redraws. addData appends to the
 * current list and updateData replaces it.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.baiheyisheng.Bean.CaseBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.CaseDetailsActivity;
import com.prilavia.baiheyisheng.activity.ViewPagerImagesActivity;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class CaseListAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<CaseBean> datas;


    public CaseListAdapter(Context context, List<CaseBean> datas) {
        this.datas=datas;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    /**
     * Appends in place, so the current list must be mutable; after updateData, this appends to the
     * caller's list.
     */
    public void addData( List<CaseBean> clist){
        datas.addAll(clist);
        notifyDataSetChanged();
    }
    public void updateData(List<CaseBean> clist){
        this.datas=clist;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CaseBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Runs on the looper of the thread that builds the adapter. Its callback matches what 1 but
     * does nothing, so in practice it only serves the delayed read-count update.
     */
    private Handler mHandler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    break;
            }
            return false;
        }
    });
    class ViewHolder{
        private ImageView item_case_avatar;
        private TextView item_case_zhusu,item_case_doctorinfo,item_case_commentCount,item_case_readCount,item_case_type,item_case_imagecount,item_case_tag_1,item_case_tag_2,item_case_tag_3,item_case_tag_more;
        private ViewPager item_case_ViewPager;
        private LinearLayout item_case_click;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CaseBean cb=datas.get(position);
        final ViewHolder viewHolder;
        viewHolder = new ViewHolder();
        // Inflates a new row on every call rather than reusing convertView, so each row gets its
        // own pager and listeners.
        convertView = inflater.inflate(R.layout.item_case_list, null, false);

        viewHolder.item_case_click= (LinearLayout) convertView.findViewById(R.id.item_case_click);

        viewHolder.item_case_ViewPager = (ViewPager) convertView.findViewById(R.id.item_case_ViewPager);
        viewHolder.item_case_type = (TextView) convertView.findViewById(R.id.item_case_type);
        viewHolder.item_case_imagecount = (TextView) convertView.findViewById(R.id.item_case_imagecount);
        viewHolder.item_case_readCount = (TextView) convertView.findViewById(R.id.item_case_readCount);
        viewHolder.item_case_commentCount = (TextView) convertView.findViewById(R.id.item_case_commentCount);
        viewHolder.item_case_zhusu = (TextView) convertView.findViewById(R.id.item_case_zhusu);
        viewHolder.item_case_doctorinfo = (TextView) convertView.findViewById(R.id.item_case_doctorinfo);
        viewHolder.item_case_avatar = (ImageView) convertView.findViewById(R.id.item_case_avatar);

        viewHolder.item_case_tag_1= (TextView) convertView.findViewById(R.id.item_case_tag_1);
        viewHolder.item_case_tag_2= (TextView) convertView.findViewById(R.id.item_case_tag_2);
        viewHolder.item_case_tag_3= (TextView) convertView.findViewById(R.id.item_case_tag_3);
        viewHolder.item_case_tag_more= (TextView) convertView.findViewById(R.id.item_case_tag_more);


        // With more than three tags, the first three show and the "more" marker appears; for
        // example, 5 tags show tags 0 to 2 plus "more". Tags 2 and 3 are only ever switched to
        // VISIBLE here, so with fewer tags the layout's own visibility applies, and no tag text is
        // set for an empty list.
        if (cb.getTag().size()>3){
            viewHolder.item_case_tag_1.setText(cb.getTag().get(0));
            viewHolder.item_case_tag_2.setText(cb.getTag().get(1));
            viewHolder.item_case_tag_3.setText(cb.getTag().get(2));
            viewHolder.item_case_tag_more.setVisibility(View.VISIBLE);
            viewHolder.item_case_tag_2.setVisibility(View.VISIBLE);
            viewHolder.item_case_tag_3.setVisibility(View.VISIBLE);
        }else if (cb.getTag().size()==3){
            viewHolder.item_case_tag_1.setText(cb.getTag().get(0));
            viewHolder.item_case_tag_2.setText(cb.getTag().get(1));
            viewHolder.item_case_tag_3.setText(cb.getTag().get(2));
            viewHolder.item_case_tag_2.setVisibility(View.VISIBLE);
            viewHolder.item_case_tag_3.setVisibility(View.VISIBLE);
        }else if (cb.getTag().size()==2){
            viewHolder.item_case_tag_1.setText(cb.getTag().get(0));
            viewHolder.item_case_tag_2.setText(cb.getTag().get(1));
            viewHolder.item_case_tag_2.setVisibility(View.VISIBLE);
        }else if (cb.getTag().size()==1){
            viewHolder.item_case_tag_1.setText(cb.getTag().get(0));
        }
        viewHolder.item_case_zhusu.setText("主诉："+cb.getZhusu());
        // Appending "" turns the count into text, so setText takes a CharSequence rather than
        // treating the number as a resource id.
        viewHolder.item_case_readCount.setText(cb.getView() +"");
        viewHolder.item_case_commentCount.setText(cb.getComment());


        // Starts at 1 because the pager opens on its first image; onPageSelected updates it.
        viewHolder.item_case_imagecount.setText("1/"+cb.getImage_count() );
        String hospital=cb.getDoctor_info().getHospital();
        // Same shortening as the comment list: names of 9 or more characters become the first 4,
        // "...", and the last 3.
        if (hospital.length() >= 9) {
            hospital = hospital.substring(0,4)+"..."+ hospital.substring(hospital.length() - 3, hospital.length());
        }
        viewHolder.item_case_doctorinfo.setText(cb.getDoctor_info().getName() + " " + hospital + " " + cb.getDoctor_info().getKeshi()+" " +cb.getDoctor_info().getZhicheng());
         if(cb.getIs_help()!=1){
            viewHolder.item_case_type.setVisibility(View.GONE);
        }

        x.image().bind( viewHolder.item_case_avatar,constant.bigpic+cb.getDoctor_info().getPicture(), SystemUtils.getAvatarOptions());
        // One ImageView per image, bound to the URL at the same index, so getImage() must hold at
        // least getImage_count() entries.
        final ImageView[] mImageViews = new ImageView[cb.getImage_count()];

        for (int i = 0; i < mImageViews.length; i++) {
                ImageView imageView = new ImageView(context);
                mImageViews[i] = imageView;
                x.image().bind( mImageViews[i],cb.getImage().get(i), SystemUtils.getImageOptionsCase());
        }

        viewHolder.item_case_ViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return cb.getImage_count();
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the array keeps it, so instantiateItem re-adds the same
                // instance when the page comes back.
                container.removeView(mImageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each image fills the whole pager page.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mImageViews[position].setLayoutParams(params);
                container.addView(mImageViews[position]);
                mImageViews[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cb.getImage()!=null){
                            Bundle b = new Bundle();
                            // The cast requires getImage() to hold an ArrayList at run time;
                            // temp_page tells the viewer which image to open first.
                            b.putStringArrayList("images", (ArrayList<String>) cb.getImage());
                            b.putInt("temp_page", position);
                            activitutils.changeviewNewTask(context, ViewPagerImagesActivity.class, b);
                        }
                    }
                });
                return mImageViews[position];
            }
        });
        viewHolder.item_case_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // For example, selecting position 2 of 5 images shows "3/5".
                viewHolder.item_case_imagecount.setText((position+1) +"/"+cb.getImage_count() );
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewHolder.item_case_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                b.putInt("id",cb.getId());
                activitutils.changeviewNewTask(context, CaseDetailsActivity.class,b);

                // After 1000 ms the captured case's view count goes up by one, and the redraw
                // rebuilds the row with the new read count.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cb.setView(cb.getView()+1);
                        notifyDataSetChanged();
                    }
                }, 1000);
            }
        });
        return convertView;
    }

}
