/*
 * Fills a ListView with comment detail rows, picking an anonymous or a real-name row layout for
 * each item from its is_niming flag. getView reads one CommentDetailListBean, inflates the
 * matching layout through SelectConvertView, and binds the name, time and content. Real-name items
 * also get a shortened hospital name, the department, the title and a remote avatar, while
 * anonymous items get a bundled asset avatar. Tapping a real-name avatar opens
 * CommentDoctorInfoActivity with the doctor's phone as the "hxid" extra. The backing list is held
 * by reference and can be replaced with setClist.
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

import com.prilavia.baiheyisheng.Bean.CommentDetailListBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.CommentDoctorInfoActivity;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.CircleImg;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class commentDetailAdapter extends BaseAdapter {
    private Context context;
    private List<CommentDetailListBean> clist;
    private LayoutInflater inflater;
    private ImageOptions imageAvatarOptions;

    public commentDetailAdapter(Context context, List<CommentDetailListBean> clist) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clist = clist;
        // Every avatar bind in this adapter uses these options: images fade in, are
        // center-cropped, and show the launcher icon if loading fails.
        this.imageAvatarOptions = new ImageOptions.Builder()
                .setFadeIn(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                // 设置加载失败后的图片
                .setFailureDrawableId(R.mipmap.ic_launcher).build();
    }

    public List<CommentDetailListBean> getClist() {
        return clist;
    }

    /**
     * Only the reference is replaced; nothing here calls notifyDataSetChanged, so the list keeps
     * showing its old rows until the adapter is notified.
     */
    public void setClist(List<CommentDetailListBean> clist) {
        this.clist = clist;
    }

    @Override
    public int getCount() {
        return clist.size();
    }

    @Override
    public Object getItem(int position) {
        return clist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentDetailListBean cdl = clist.get(position);
        // Any is_niming value other than 0 or 1 leaves this false, so such items use the real-name
        // layout.
        boolean is_niming = false;
        if (cdl.getIs_niming() == 0) {
            is_niming = false;
        } else if (cdl.getIs_niming() == 1) {
            is_niming = true;
        }
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call and the passed-in convertView is never reused, so
        // each row always has the layout that matches its own item.
        convertView = SelectConvertView(is_niming);
        viewHolder.detail_item_avatar = (CircleImg) convertView.findViewById(R.id.detail_item_avatar);
        viewHolder.detail_item_name = (TextView) convertView.findViewById(R.id.detail_item_name);
        viewHolder.detail_item_content = (TextView) convertView.findViewById(R.id.detail_item_content);
        viewHolder.detail_item_time = (TextView) convertView.findViewById(R.id.detail_item_time);
        // The hospital, department and title views are looked up only for real-name rows; on
        // anonymous rows these holder fields stay null.
        if (!is_niming) {
            viewHolder.detail_item_hospital_item = (TextView) convertView.findViewById(R.id.detail_item_hospital_item);
            viewHolder.detail_item_department = (TextView) convertView.findViewById(R.id.detail_item_department);
            viewHolder.detail_item_position = (TextView) convertView.findViewById(R.id.detail_item_position);
        }
        convertView.setTag(viewHolder);
        viewHolder.detail_item_name.setText(cdl.getTocao_name());
        viewHolder.detail_item_time.setText(cdl.getCtime());
        viewHolder.detail_item_content.setText(cdl.getContent());
        if (!is_niming) {
            String hospital = cdl.getDoctor_info().getHospital();
            // A hospital name of nine or more characters keeps its first four and last three
            // around an ellipsis, so a 12-character name ABCDEFGHIJKL becomes ABCD...JKL.
            if (hospital.length() >= 9) {
                hospital = hospital.substring(0, 4) + "..." + hospital.substring(hospital.length() - 3, hospital.length());
            }
            viewHolder.detail_item_hospital_item.setText(hospital);
            viewHolder.detail_item_department.setText(cdl.getDoctor_info().getKeshi());
            viewHolder.detail_item_position.setText(cdl.getDoctor_info().getZhicheng());
            // The avatar URL is the constant.bigpic prefix joined to the doctor's picture path.
            x.image().bind(viewHolder.detail_item_avatar, constant.bigpic + cdl.getDoctor_info().getPicture(), imageAvatarOptions);
        } else {
            x.image().bind(viewHolder.detail_item_avatar, "assets://tucao_anonymous.png", imageAvatarOptions);
        }
        viewHolder.detail_item_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again when the click happens, so only is_niming == 0 opens the
                // doctor page; other values make the click do nothing.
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
        private TextView detail_item_name;
        private TextView detail_item_content;
        private TextView detail_item_time;
        private TextView detail_item_hospital_item;
        private TextView detail_item_department;
        private TextView detail_item_position;


    }

    /**
     * The row is inflated without a parent, so it is not attached here and the list adds it when
     * getView returns it.
     */
    private View SelectConvertView(final boolean isNiming) {
        View convertView;
        if (isNiming) {
            convertView = inflater.inflate(R.layout.item_comment_details_anonymous, null, false);
        } else {
            convertView = inflater.inflate(R.layout.item_comment_details_realname, null, false);
        }
        return convertView;
    }


}
