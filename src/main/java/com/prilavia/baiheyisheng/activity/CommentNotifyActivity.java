/*
 * Fetches a list of comment notifications for the signed-in user from get_commenter_list and shows
 * one row per entry. Each row has the time and the content, plus either the doctor's name,
 * hospital, department, position and avatar, or, for anonymous entries, a nickname and a fixed
 * avatar. Tapping a row opens DetailCommentActivity with that entry's from_id. The activity and
 * the adapter share cnblist: it is created in onCreate before initView builds the adapter around
 * it, and the success callback refills it in place and then calls notifyDataSetChanged.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.commentNotifyBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommentNotifyActivity extends BaseActivity
{
    @ViewInject(R.id.top_bar)
    private TopBar topBar;

    @ViewInject(R.id.comment_notify_lv)
    private ListView comment_notify_lv;

    commentNotifyAdapter adapter;
    /**
     * The adapter holds this same list object, not a copy, so new data has to go into it in place
     * rather than replacing the reference.
     */
    List<commentNotifyBean> cnblist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_notify);
        ViewInjectUtils.inject(this);
        // Created before initView because the adapter constructor takes it.
        cnblist = new ArrayList<>();
        initView();
        initData();
    }

    private void initView() {
        topBar.setTitle("吐槽通知");
        topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentNotifyActivity.this.finish();
            }
        });

        adapter = new commentNotifyAdapter(CommentNotifyActivity.this,cnblist);
        comment_notify_lv.setAdapter(adapter);

        comment_notify_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes cnblist directly; this works because the adapter's count is the
                // size of that same list.
                bundle.putInt("id",cnblist.get(position).getFrom_id());
                activitutils.changeview(CommentNotifyActivity.this,DetailCommentActivity.class,bundle);
            }
        });

    }

    private void initData()
    {

        if(HttpUtils.hasActiveNet(this))
        {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("请稍等...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL+"get_commenter_list");
            // uid is the numeric id from local user info, turned into a string by appending an
            // empty string.
            params.addBodyParameter("uid", LocalUserInfo.getInstance(this).getUserInfoInt("id")+"");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Clearing first means the list holds only this response rather than adding
                    // its entries to old ones.
                    cnblist.clear();
                    cnblist.addAll(JsonExplainUtils.getCommentsNotifyList(result));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request leaves the list empty; only the exception message is shown.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished()
                {
                    // Runs after success, error or cancel, so the progress dialog closes in every
                    // outcome.
                    pd.dismiss();
                }
            });
        }else
        {
            activitutils.MyToast(x.app(), "当前网络不可用...", false);
        }

    }

    public class commentNotifyAdapter extends BaseAdapter
    {
        private List<commentNotifyBean> clist;

        private LayoutInflater inflater;
        /**
         * Shared by all rows: the image fades in, is center-cropped, and shows the loading
         * drawable if loading fails.
         */
        private ImageOptions imageAvatarOptions;

        public commentNotifyAdapter(Context context, List<commentNotifyBean> clist)
        {
            inflater = LayoutInflater.from(context);
            this.clist = clist;
            imageAvatarOptions = new ImageOptions.Builder().setFadeIn(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setFailureDrawableId(R.mipmap.comment_img_loading)
                    .build();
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
            // The row id is just the position, because the beans are not asked for an id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            commentNotifyBean cdl = clist.get(position);
            boolean is_niming = false;
            // An is_niming of 0 means a real-name row and 1 an anonymous one; any other value
            // falls back to the real-name layout.
            if (cdl.getIs_niming() == 0)
            {
                is_niming = false;
            } else if (cdl.getIs_niming() == 1)
            {
                is_niming = true;
            }

            // Two different layouts are used, so a fresh view is inflated every time
            ViewHolder viewHolder = new ViewHolder();
            convertView = SelectConvertView(is_niming);
            viewHolder.notify_item_avatar
                    = (CircleImg) convertView.findViewById(R.id.notify_item_avatar);
            viewHolder.notify_item_name
                    = (TextView) convertView.findViewById(R.id.notify_item_name);
            viewHolder.notify_item_content
                    = (TextView) convertView.findViewById(R.id.notify_item_content);
            viewHolder.notify_item_time
                    = (TextView) convertView.findViewById(R.id.notify_item_time);
            // The hospital, department and position views are looked up only in the real-name
            // layout; for anonymous rows they stay null, and the code below never touches them
            // there.
            if (!is_niming)
            {
                viewHolder.notify_item_hospital_item
                        = (TextView) convertView.findViewById(R.id.notify_item_hospital_item);
                viewHolder.notify_item_department
                        = (TextView) convertView.findViewById(R.id.notify_item_department);
                viewHolder.notify_item_position
                        = (TextView) convertView.findViewById(R.id.notify_item_position);

            }
            // The tag is set, but views are not reused, because getView never reads the incoming
            // convertView.
            convertView.setTag(viewHolder);

            viewHolder.notify_item_time.setText(cdl.getCtime());
            viewHolder.notify_item_content.setText(cdl.getContent());

            if (!is_niming)
            {
                viewHolder.notify_item_name.setText(cdl.getDoctor_info().getName());
                String hospital = cdl.getDoctor_info().getHospital();
                // Hospital names longer than 10 characters are cut to the first 8 plus "...". For
                // example, a 12-character name shows 8 characters and the ellipsis, while one of
                // exactly 10 is shown whole.
                if (hospital != null && hospital.length() > 10)
                {
                    hospital = hospital.substring(0, 8) + "...";
                    viewHolder.notify_item_hospital_item.setText(hospital);
                } else
                {
                    viewHolder.notify_item_hospital_item.setText(cdl.getDoctor_info().getHospital());
                }

                viewHolder.notify_item_department.setText(cdl.getDoctor_info().getKeshi());
                viewHolder.notify_item_position.setText(cdl.getDoctor_info().getZhicheng());
                // The avatar URL is the bigpic prefix followed by the doctor's picture path.
                x.image().bind(viewHolder.notify_item_avatar, constant.bigpic + cdl.getDoctor_info().getPicture(), imageAvatarOptions);

            } else
            {
                // Anonymous rows take nick_name from the same doctor_info object and always show
                // the bundled anonymous image from assets.
                viewHolder.notify_item_name.setText(cdl.getDoctor_info().getNick_name());
                x.image().bind(viewHolder.notify_item_avatar, "assets://tucao_anonymous.png", imageAvatarOptions);
            }

            return convertView;
        }


        /**
         * Inflates with no parent, so inflate does not apply layout params from a parent; one of
         * two layouts is chosen per row.
         */
        private View SelectConvertView(boolean isNiming) {
            View convertView;
            if (isNiming) {
                convertView = inflater.inflate(
                        R.layout.item_comment_notify_anonymous, null, false);
            } else {
                convertView = inflater.inflate(
                        R.layout.item_comment_notify_realname, null, false);
            }
            return convertView;
        }

        /**
         * Holds one row's views; the hospital, department and position fields are filled only for
         * real-name rows.
         */
        class ViewHolder {
            private CircleImg notify_item_avatar;
            private TextView notify_item_name;
            private TextView notify_item_hospital_item;
            private TextView notify_item_department;
            private TextView notify_item_position;
            private TextView notify_item_content;
            private TextView notify_item_time;

        }

    }
}
