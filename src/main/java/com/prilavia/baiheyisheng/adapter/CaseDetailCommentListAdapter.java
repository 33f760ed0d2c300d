/*
 * Fills a list of case comments, one row per CaseDetailListBean, showing the commenting doctor's
 * avatar, name, time, text, hospital, department and title. getView inflates a fresh row on every
 * call, fills it from the bean at that position and loads the avatar through xUtils. Tapping the
 * avatar opens CommentDoctorInfoActivity with the doctor's phone under "hxid", but only when
 * getIs_niming() is 0.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.baiheyisheng.Bean.CaseDetailListBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.CommentDoctorInfoActivity;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.CircleImg;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CaseDetailCommentListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CaseDetailListBean> clist;
    private ImageOptions imageAvatarOptions;
    /**
     * Replaces the backing list and redraws the rows.
     */
    public void updateData(List<CaseDetailListBean> cdllist) {
        this.clist = cdllist;
        notifyDataSetChanged();
    }
    public CaseDetailCommentListAdapter(Context context, List<CaseDetailListBean> clist) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clist = clist;
        // Avatars fade in, are center-cropped, and show the launcher icon if loading fails.
        imageAvatarOptions = new ImageOptions.Builder().setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    public List<CaseDetailListBean> getClist() {
        return clist;
    }

    /**
     * Unlike updateData, this swaps the list without notifyDataSetChanged, so the rows only redraw
     * when something else triggers it.
     */
    public void setClist(List<CaseDetailListBean> clist) {
        this.clist = clist;
    }

    @Override
    public int getCount() {
        // clist must not be null, or the list cannot count its rows.
        return clist.size();
    }

    @Override
    public Object getItem(int position) {
        return clist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CaseDetailListBean cdl = clist.get(position);
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call rather than reusing convertView.
        convertView = inflater.inflate(R.layout.item_comment_details_realname,null,false);

        viewHolder.detail_item_avatar = (CircleImg) convertView.findViewById(R.id.detail_item_avatar);
        viewHolder.detail_item_name = (TextView) convertView.findViewById(R.id.detail_item_name);
        viewHolder.detail_item_content = (TextView) convertView.findViewById(R.id.detail_item_content);
        viewHolder.detail_item_time = (TextView) convertView.findViewById(R.id.detail_item_time);
        viewHolder.detail_item_hospital_item = (TextView) convertView.findViewById(R.id.detail_item_hospital_item);
        viewHolder.detail_item_department = (TextView) convertView.findViewById(R.id.detail_item_department);
        viewHolder.detail_item_position = (TextView) convertView.findViewById(R.id.detail_item_position);
        //保存View状态
        convertView.setTag(viewHolder);

        viewHolder.detail_item_name.setText(cdl.getDoctor_info().getName());
        viewHolder.detail_item_time.setText(cdl.getCtime());
        viewHolder.detail_item_content.setText(cdl.getContent());
        String hospital = cdl.getDoctor_info().getHospital();
        // Names of 9 or more characters keep their first 4 and last 3 characters, so "ABCDEFGHIJ"
        // becomes "ABCD...HIJ".
        if (hospital.length() >= 9) {
            hospital = hospital.substring(0,4)+"..."+ hospital.substring(hospital.length() - 3, hospital.length());
        }

        viewHolder.detail_item_hospital_item.setText(hospital);
        viewHolder.detail_item_department.setText(cdl.getDoctor_info().getKeshi());
        viewHolder.detail_item_position.setText(cdl.getDoctor_info().getZhicheng());

        // The avatar URL is constant.bigpic followed by the doctor's picture path.
        x.image().bind(viewHolder.detail_item_avatar, constant.bigpic + cdl.getDoctor_info().getPicture(), imageAvatarOptions);
        viewHolder.detail_item_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds the bean for this row, so each avatar opens its own doctor.
                if (cdl.getIs_niming() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, CommentDoctorInfoActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("hxid", cdl.getDoctor_info().getPhone());
                    intent.putExtras(bd);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }
    static class ViewHolder {
        private CircleImg detail_item_avatar;
        private TextView detail_item_name, detail_item_content, detail_item_time, detail_item_department, detail_item_position, detail_item_hospital_item;
    }

}
