/*
 * Binds a list of comment beans to rows showing the writing doctor's name, avatar, hospital,
 * department and title, the comment text with an optional picture, and counts for up votes, down
 * votes and replies. getView builds every row from scratch and colours the two vote buttons from
 * the bean's is_dig state through setButtonDing_Cai. It also wires four click targets: the vote
 * buttons pass the current user id, the comment id and a type of 1 or 2 to HttpUtils.setDingOrCai,
 * the picture opens a ViewPhotoDialog, and the row opens DetailCommentActivity for that comment
 * id. The list is held by reference, so after setClist the caller must notify the adapter before
 * rows refresh.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.baiheyisheng.Bean.commentBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.DetailCommentActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HisCommentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<commentBean> clist;
    /**
     * The avatar options give a 120dp square, centre-cropped with a 5dp corner radius, and fall
     * back to the launcher icon when loading fails. The list options come from SystemUtils and are
     * used for the comment's own picture.
     */
    private ImageOptions imageAvatarOptions,imageListOptions;

    public HisCommentAdapter(Context context, List<commentBean> clist) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clist = clist;
        imageAvatarOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5)).setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).setFailureDrawableId(R.mipmap.ic_launcher).build();
        imageListOptions = SystemUtils.getCommentListImgOptions();
    }

    public List<commentBean> getClist() {
        return clist;
    }

    public void setClist(List<commentBean> clist) {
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
        // The row position doubles as its id, so an id follows the slot and not the comment once
        // the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // cb is final so the click listeners below can still read this comment after getView
        // returns.
        final commentBean cb = clist.get(position);
        ViewHolder viewHolder = new ViewHolder();
        // Maps is_dig to the two button states: 1 marks the up vote, 2 the down vote, and 0 or any
        // other value leaves both unmarked. For example, is_dig 2 gives is_ding false and is_cai
        // true.
        boolean is_ding = false;
        boolean is_cai = false;
        if (cb.getIs_dig() == 2) {
            is_cai = true;
            is_ding = false;
        } else if (cb.getIs_dig() == 1) {
            is_ding = true;
            is_cai = false;
        } else if (cb.getIs_dig() == 0) {
            is_cai = false;
            is_ding = false;
        }
        // A new row is inflated on every call and any recycled convertView is discarded, so the
        // holder lives only inside this call and is never set as a tag. With a null parent, the
        // layout params on the XML root are not applied.
        convertView = inflater.inflate(R.layout.item_comment_realname, null, false);
        viewHolder.comment_item_rl = (RelativeLayout) convertView.findViewById(R.id.comment_item_rl);
        viewHolder.comment_item_content = (TextView) convertView.findViewById(R.id.comment_item_content);
        viewHolder.comment_item_img = (ImageView)convertView.findViewById(R.id.comment_item_img);
        viewHolder.comment_item_time = (TextView) convertView.findViewById(R.id.comment_item_time);
        viewHolder.comment_item_name = (TextView) convertView.findViewById(R.id.comment_item_name);
        viewHolder.comment_item_avatar = (CircleImg) convertView.findViewById(R.id.comment_item_avatar);
        viewHolder.comment_item_zan = (Button) convertView.findViewById(R.id.comment_item_zan);
        viewHolder.comment_item_cai = (Button) convertView.findViewById(R.id.comment_item_cai);
        viewHolder.comment_item_talk = (Button) convertView.findViewById(R.id.comment_item_talk);
        viewHolder.comment_item_hospital = (TextView) convertView.findViewById(R.id.comment_item_hospital);
        viewHolder.comment_item_department = (TextView) convertView.findViewById(R.id.comment_item_department);
        viewHolder.comment_item_position = (TextView) convertView.findViewById(R.id.comment_item_position);
        // The listeners below pass the same drawable pairs to HttpUtils.setDingOrCai that are used
        // here for the initial state.
        setButtonDing_Cai(viewHolder.comment_item_zan, is_ding, R.mipmap.cutao_zan_l, R.mipmap.tucao_zan_m);
        setButtonDing_Cai(viewHolder.comment_item_cai, is_cai, R.mipmap.tucao_cai_l, R.mipmap.tucao_cai_m);
        viewHolder.comment_item_name.setText(cb.getDoctor_info().getName());
        viewHolder.comment_item_time.setText(cb.getCtime());
        viewHolder.comment_item_content.setText(cb.getContent());
        // The picture is made visible only when the bean carries an image name. Its URL is that
        // name appended to constant.Realpic, the same URL the enlarge dialog opens.
        if(cb.getImage() != null) {
            viewHolder.comment_item_img.setVisibility(View.VISIBLE);
            x.image().bind(viewHolder.comment_item_img, constant.Realpic + cb.getImage(),imageListOptions);
        }
        // Appending an empty string turns the int counts into text; an int passed straight to
        // setText would be read as a string resource id.
        viewHolder.comment_item_zan.setText(cb.getDing() + "");
        viewHolder.comment_item_cai.setText(cb.getCai() + "");
        viewHolder.comment_item_talk.setText(cb.getComment() + "");
        viewHolder.comment_item_hospital.setText(cb.getDoctor_info().getHospital());
        viewHolder.comment_item_department.setText(cb.getDoctor_info().getKeshi());
        viewHolder.comment_item_position.setText(cb.getDoctor_info().getZhicheng());
        // The avatar URL prefixes the doctor's picture name with constant.bigpic. getDoctor_info
        // must not be null, since it is dereferenced for the name, hospital, department, title and
        // picture.
        x.image().bind(viewHolder.comment_item_avatar, constant.bigpic + cb.getDoctor_info().getPicture(),imageAvatarOptions);
        viewHolder.comment_item_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the up vote, matching is_dig 1. The user id is read from LocalUserInfo
                // at tap time, not when the row was built.
                HttpUtils.setDingOrCai(context, LocalUserInfo.getInstance(context).getUserInfoInt("id"), cb.getId(), 1, viewHolder.comment_item_zan, R.mipmap.cutao_zan_l, R.mipmap.tucao_zan_m);
            }
        });
        viewHolder.comment_item_cai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the down vote, matching is_dig 2.
                HttpUtils.setDingOrCai(context, LocalUserInfo.getInstance(context).getUserInfoInt("id"), cb.getId(), 2, viewHolder.comment_item_cai, R.mipmap.tucao_cai_l, R.mipmap.tucao_cai_m);
            }
        });
        viewHolder.comment_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ViewPhotoDialog(context,constant.Realpic + cb.getImage()).show();
            }
        });
        viewHolder.comment_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DetailCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", cb.getId());
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the adapter was given a
                // non-Activity context such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Groups the row's views so the listeners can reach them; it is not stored on the row, so
     * nothing carries over between calls.
     */
    static class ViewHolder {
        private RelativeLayout comment_item_rl;
        private TextView comment_item_name;
        private CircleImg comment_item_avatar;
        private TextView comment_item_time;
        private TextView comment_item_content;
        private Button comment_item_zan, comment_item_cai, comment_item_talk;
        private ImageView comment_item_img;
        private TextView comment_item_hospital, comment_item_department, comment_item_position;
    }

    /**
     * Sets a vote button's text colour and left drawable: true uses comment_zan_l_color with
     * drawable lid, false uses comment_zan_m_color with mid. setCompoundDrawables draws only
     * within bounds that are already set, so each drawable is first sized to its minimum width and
     * height.
     */
    private void setButtonDing_Cai(Button button, boolean is, int lid, int mid) {
        if (is) {//被点击
            button.setTextColor(context.getResources().getColor(R.color.comment_zan_l_color));
            Drawable drawable = context.getResources().getDrawable(lid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        } else {
            button.setTextColor(context.getResources().getColor(R.color.comment_zan_m_color));
            Drawable drawable = context.getResources().getDrawable(mid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        }
    }

}
