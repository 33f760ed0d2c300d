/*
 * Shows a list of tocao posts with pull-to-refresh and page-by-page loading, plus a banner with a
 * notification count. Each reload first asks get_last_count for the count and updates the banner.
 * Only then does it fetch page 1 of get_tocao_list, which replaces the adapter's list; load-more
 * fetches later pages and appends them. The page requests and the load-more callbacks share
 * pageCount and isBottom, which decide the next page to ask for and when loading stops. The inner
 * adapter picks an anonymous or real-name row per post and sends like and dislike votes, storing
 * the result in the post so a redraw keeps it.
 */
package com.prilavia.baiheyisheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.commentBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.CommentDoctorInfoActivity;
import com.prilavia.baiheyisheng.activity.CommentNotifyActivity;
import com.prilavia.baiheyisheng.activity.DetailCommentActivity;
import com.prilavia.baiheyisheng.activity.SendCommentActivity;
import com.prilavia.baiheyisheng.base.BaseFragment;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;
import com.prilavia.baiheyisheng.widget.ScorePopWindow;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.prilavia.baiheyisheng.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Acts as the XListView pull listener and as the click handler for the top bar's new-post button
 * and both banner views, all wired in initView.
 */
public class CommentFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
    private TopBar top_bar;
    private XListView comment_listview;
    private commentAdapter adapter;
    private List<commentBean> datas;
    /**
     * Page number the next load-more asks for. A first-page load sets it to 2, each full page of
     * 10 moves it up by one, and a short page leaves it unchanged.
     */
    private int pageCount = 1;
    private boolean receiverIsRefresh = false;
    /**
     * Lets one short page be appended. It is set true before each first-page load and false after
     * a short page is appended, so the same short page is not added twice and load-more is
     * switched off instead.
     */
    private boolean isBottom = true;
    private RelativeLayout hasComment_rl;
    private TextView hasComment_tv;
    private Button hasComment_close;
    /**
     * Current user's id from LocalUserInfo, read in onActivityCreated and sent as uid with every
     * request; it is 0 until then.
     */
    private int uid;
    /**
     * Root view inflated in onCreateView; initView finds every widget in it, and the score popup
     * is anchored to it.
     */
    private View Myview;
    /**
     * Created with the host activity in onCreateView and shown after a post is sent, when the
     * returned count is below 10.
     */
    ScorePopWindow scorePopWindow;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads everything; this relies on initView having created
        // datas before the first show.
        if (!hidden) {
            /** 重现打开该页，刷新其中所有数据 */
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Myview = inflater.inflate(R.layout.fragment_comment, container, false);
        scorePopWindow = new ScorePopWindow(getActivity());
        return Myview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // uid is read before initData so the first requests already carry it, and initView must
        // come before initData, which clears the datas list that initView creates.
        uid = LocalUserInfo.getInstance(mContext).getUserInfoInt("id");
        initView();
        initData();
    }

    // 初始化数据
    public void initData() {
        // Restarts paging; the rows are refilled only after getCommentLastCount succeeds and calls
        // getCommentsInfo(true).
        datas.clear();
        pageCount = 1;
        getCommentLastCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; any other result for request 20, the send screen opened
        // in onClick, reloads the list.
        if (resultCode != getActivity().RESULT_CANCELED) {
            // 发表话题
            switch (requestCode) {
                case 20:
                    initData();
                    // tocaoCount defaults to 10 when the extra is absent, so no popup is shown
                    // then; a value of 3, for example, shows the +5 popup.
                    int tocaoCount = data.getIntExtra("tocaoCount", 10);
                    if (tocaoCount < 10) {
                        scorePopWindow.showPopupWindow(Myview, "发表吐槽成功", "+5");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_new_btn:
                // Only users whose is_approved value is 2 can open the send screen, started for
                // result with code 20 so onActivityResult can reload; others get the activitutils
                // dialog.
                if (LocalUserInfo.getInstance(mContext).getUserInfoInt("is_approved") == 2) {
                    Intent SendCommentActivityintent = new Intent(mContext, SendCommentActivity.class);
                    startActivityForResult(SendCommentActivityintent, 20);
                } else {
                    activitutils.ShowDialog(getActivity());
                }

                break;
            case R.id.hasComment_close:
                // 关闭按钮
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                hasComment_rl.startAnimation(animation);
                hasComment_rl.setVisibility(View.GONE);
                break;
            case R.id.hasComment_rl:
                // 进入吐槽通知
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                hasComment_rl.startAnimation(animation1);
                hasComment_rl.setVisibility(View.GONE);
                // Tapping the banner hides it the same way, then opens the notification screen in
                // a new task.
                Intent intent = new Intent(getActivity(), CommentNotifyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 初始化控件
    private void initView() {
        // The adapter is built on this same list object, so initView has to run before initData or
        // onHiddenChanged touch datas.
        datas = new ArrayList<commentBean>();
        top_bar = (TopBar) Myview.findViewById(R.id.top_bar);
        comment_listview = (XListView) Myview.findViewById(R.id.comment_listview);
        hasComment_rl = (RelativeLayout) Myview.findViewById(R.id.hasComment_rl);
        hasComment_tv = (TextView) Myview.findViewById(R.id.hasComment_tv);
        hasComment_close = (Button) Myview.findViewById(R.id.hasComment_close);
        // Both pull directions are enabled; onRefresh and onLoadMore below receive them.
        comment_listview.setPullLoadEnable(true);
        comment_listview.setPullRefreshEnable(true);
        comment_listview.setXListViewListener(this);
        adapter = new commentAdapter(mContext, datas);
        comment_listview.setAdapter(adapter);
        top_bar.setTitle("医聊");
        // The top bar hides its back arrow and shows the new-post button, whose clicks come to
        // onClick.
        top_bar.getTitleleft_back().setVisibility(View.GONE);
        top_bar.getComment_new_btn().setVisibility(View.VISIBLE);
        top_bar.getComment_new_btn().setOnClickListener(this);
        hasComment_close.setOnClickListener(this);
        hasComment_rl.setOnClickListener(this);
    }

    /**
     * Fetches one page of posts: with isFrist it always asks for page 1 and replaces the adapter's
     * list, otherwise it asks for pageCount and appends. Example: after a refresh pageCount is 2;
     * a load-more that gets 10 posts appends them and moves to 3; one that then gets 4 appends
     * them and clears isBottom; the next asks for page 3 again, gets the same 4, appends nothing
     * and turns load-more off.
     */
    public void getCommentsInfo(final boolean isFrist) {
        // Without a network nothing is requested and only a toast is shown; the refresh and
        // load-more indicators are left as they are on this path.
        if (HttpUtils.hasActiveNet(mContext)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_tocao_list");
            params.addBodyParameter("p", (isFrist ? 1 : pageCount) + "");
            params.addBodyParameter("uid", uid + "");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (!isFrist) {
                        // 判断是否为空
                        if (JsonExplainUtils.getCommentsInfo(result) != null) {
                            // Fewer than 10 posts marks the last page, and pageCount is not
                            // advanced, so the same page is asked for again next time.
                            if (JsonExplainUtils.getCommentsInfo(result).size() < 10) {

                                // 防止重复提交
                                if (isBottom) {
                                    adapter.addData(JsonExplainUtils.getCommentsInfo(result));
                                    isBottom = false;
                                    comment_listview.setPullLoadEnable(true);
                                } else {
                                    // 到底部关闭刷新
                                    comment_listview.setPullLoadEnable(false);
                                }
                            } else {
                                // 更新p大小
                                pageCount = pageCount + 1;
                                adapter.addData(JsonExplainUtils.getCommentsInfo(result));
                            }
                        }
                    } else {
                        // 更新p大小
                        pageCount = 2;
                        comment_listview.setPullLoadEnable(true);
                        adapter.updateData(JsonExplainUtils.getCommentsInfo(result));
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(mContext, "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel alike, so both pull indicators stop and
                    // the header's refresh time reads as just now.
                    comment_listview.stopRefresh();
                    comment_listview.stopLoadMore();
                    comment_listview.setRefreshTime("刚刚");
                }
            });
        } else {
            activitutils.MyToast(mContext, "当前网络不可用...", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pull's delayed reload does not outlive the views it updates.
        mHandler.removeCallbacksAndMessages(null);
    }

    // 下拉刷新，2秒
    private Handler mHandler = new Handler(new Handler.Callback() {
        // Returning false hands any message on to the Handler's own handleMessage; only posted
        // Runnables are used with this handler.
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    public void onRefresh() {
        // The reload waits 2000 ms, then resets pageCount and runs the count request, which in
        // turn loads page 1; the refresh indicator stays until one of those requests stops it.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    pageCount = 1;
                    getCommentLastCount();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.print(e.getMessage());
                }

            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        try {
            // Appends the page at pageCount; that request's onFinished stops the load-more
            // indicator.
            getCommentsInfo(false);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.print(e.getMessage());
        }
    }

    /**
     * Each reload passes through here: the count sets the banner, then getCommentsInfo(true) loads
     * page 1, so the list is reloaded only when this request succeeds with state true.
     */
    public void getCommentLastCount() {
        if (HttpUtils.hasActiveNet(mContext)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_last_count");
            params.addBodyParameter("uid", uid + "");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Any state but "true" (an error body has no "true" entry) ends the refresh here.
                    String state = JsonExplainUtils.josnstate(result);
                    if (!state.equals("true")) {
                        activitutils.MyToast(x.app(), state.equals("error") ? JsonExplainUtils.JsonErrorMsg(result) : "网络异常", false);
                        comment_listview.stopRefresh();
                        return;
                    }
                    JSONObject jsResult = JSONObject.parseObject(result);
                    // The true entry is read as a JSON string and parsed again to reach
                    // last_count.
                    JSONObject jstrue = JSONObject.parseObject(jsResult.getString("true"));
                    // A missing last_count counts as 0. A count of 0 or less leaves the banner as
                    // it is.
                    int count = jstrue.getIntValue("last_count");
                    if (count > 0) {
                        // A hidden banner fades in; one already shown only changes its text, so a
                        // count of 3 reads as 3 followed by the notification label.
                        if (hasComment_rl.getVisibility() == View.GONE) {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                            hasComment_rl.startAnimation(animation);
                            hasComment_rl.setVisibility(View.VISIBLE);
                            hasComment_tv.setText(count + "条吐槽通知");
                        } else {
                            hasComment_tv.setText(count + "条吐槽通知");
                        }
                    }
                    // isBottom is reset before page 1 is requested so the next short page can be
                    // appended once.
                    isBottom = true;
                    getCommentsInfo(true);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    comment_listview.stopRefresh();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(mContext, "取消加载数据", false);
                    comment_listview.stopRefresh();
                }

                // After a successful count the refresh indicator is cleared by the list request
                // that follows; a failed count clears it itself.
                @Override
                public void onFinished() {
                }
            });
        } else {
            activitutils.MyToast(mContext, "当前网络不可用...", false);
            comment_listview.stopRefresh();
        }
    }

    /**
     * Holds the posts shown in the list. Its list starts as the fragment's datas, but updateData
     * swaps in the parsed list, and addData appends to whichever list it holds at that moment.
     */
    class commentAdapter extends BaseAdapter {
        private List<commentBean> clist;
        private Context context;
        private LayoutInflater inflater;
        private ImageOptions imageAvatarOptions;// 头像，圆形图
        private ImageOptions imageListOptions;// 列表图，需要配合图片类型设置

        public commentAdapter(Context context, List<commentBean> clists) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.clist = clists;
            // Avatar options: a 120 dp square, 5 dp corner radius, center-cropped, with a loading
            // image and the launcher icon on failure.
            imageAvatarOptions = new ImageOptions.Builder()//
                    .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                    .setRadius(DensityUtil.dip2px(5))
                            // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.mipmap.comment_img_loading)
                    .setFailureDrawableId(R.mipmap.ic_launcher).build();
            imageListOptions = SystemUtils.getCommentListImgOptions();
        }

        /**
         * Appends in place and redraws; templist must not be null, as addAll throws on null.
         */
        public void addData(List<commentBean> templist) {
            this.clist.addAll(templist);
            this.notifyDataSetChanged();
        }

        /**
         * A null list is ignored; otherwise, in either branch, the given list object becomes the
         * adapter's list and the rows redraw.
         */
        public void updateData(List<commentBean> clist) {
            if (clist != null) {
                if (this.clist.size() > 0) {
                    this.clist = clist;
                    notifyDataSetChanged();
                } else {
                    this.clist = clist;
                    notifyDataSetChanged();
                }
            }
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
            // The position serves as the row id.
            return position;
        }

        /**
         * Builds each row from scratch: a layout is inflated for the post's anonymity, a new
         * ViewHolder is filled from it, and all text, images and listeners are set again, so the
         * convertView passed in is not reused.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final commentBean cb = clist.get(position);
            final ViewHolder viewHolder = new ViewHolder();
            boolean is_niming = false;
            boolean is_ding = false;
            boolean is_cai = false;
            // is_dig 1 marks a like, 2 a dislike and 0 neither; any other value, such as the 3 set
            // when a vote is undone, also leaves both buttons unpressed.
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

            // is_niming 1 selects the anonymous layout; 0 or any other value selects the real-name
            // one.
            if (cb.getIs_niming() == 0) {
                is_niming = false;
            } else if (cb.getIs_niming() == 1) {
                is_niming = true;
            }

            convertView = SelectConvertView(is_niming);
            convertView.setTag(cb.getContent());
            viewHolder.comment_item_rl = (RelativeLayout) convertView.findViewById(R.id.comment_item_rl);
            viewHolder.comment_item_content = (TextView) convertView.findViewById(R.id.comment_item_content);
            viewHolder.comment_item_img = (ImageView) convertView.findViewById(R.id.comment_item_img);
            viewHolder.comment_item_time = (TextView) convertView.findViewById(R.id.comment_item_time);
            viewHolder.comment_item_name = (TextView) convertView.findViewById(R.id.comment_item_name);
            viewHolder.comment_item_avatar = (CircleImg) convertView.findViewById(R.id.comment_item_avatar);
            viewHolder.comment_item_zan = (Button) convertView.findViewById(R.id.comment_item_zan);
            viewHolder.comment_item_cai = (Button) convertView.findViewById(R.id.comment_item_cai);
            viewHolder.comment_item_talk = (Button) convertView.findViewById(R.id.comment_item_talk);

            // The doctor fields exist only in the real-name layout, so they stay null for
            // anonymous rows and are filled below only when is_niming is false.
            if (!is_niming) {
                viewHolder.comment_item_hospital = (TextView) convertView.findViewById(R.id.comment_item_hospital);
                viewHolder.comment_item_department = (TextView) convertView.findViewById(R.id.comment_item_department);
                viewHolder.comment_item_position = (TextView) convertView.findViewById(R.id.comment_item_position);
            }

            // 点赞踩是否按下
            setButtonDing_Cai(viewHolder.comment_item_zan, is_ding, R.mipmap.cutao_zan_l, R.mipmap.tucao_zan_m);
            setButtonDing_Cai(viewHolder.comment_item_cai, is_cai, R.mipmap.tucao_cai_l, R.mipmap.tucao_cai_m);

            viewHolder.comment_item_name.setText(cb.getTocao_name());
            viewHolder.comment_item_time.setText(cb.getCtime());
            viewHolder.comment_item_content.setText(cb.getContent());
            // The picture view is made visible only when the post has an image; otherwise it keeps
            // the visibility from the layout.
            if (cb.getImage() != null) {
                viewHolder.comment_item_img.setVisibility(View.VISIBLE);
                x.image().bind(viewHolder.comment_item_img, constant.bigpic + cb.getImage(), imageListOptions);
            }
            viewHolder.comment_item_zan.setText(cb.getDing() + "");
            viewHolder.comment_item_cai.setText(cb.getCai() + "");
            viewHolder.comment_item_talk.setText(cb.getComment() + "");
            // The anonymous picture is bound for every row first; real-name rows then rebind the
            // avatar to the doctor's picture.
            x.image().bind(viewHolder.comment_item_avatar, "assets://tucao_anonymous.png", imageAvatarOptions);
            final boolean finalIs_niming = is_niming;
            if (!finalIs_niming) {
                viewHolder.comment_item_hospital.setText(cb.getDoctor_info().getHospital());
                viewHolder.comment_item_department.setText(cb.getDoctor_info().getKeshi());
                viewHolder.comment_item_position.setText(cb.getDoctor_info().getZhicheng());
                x.image().bind(viewHolder.comment_item_avatar, constant.bigpic + cb.getDoctor_info().getPicture(), imageAvatarOptions);
            }

            // 点赞
            viewHolder.comment_item_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dig 1 is a like; the button, its two icons and the row position let
                    // setDingOrCai redraw the button and update the stored post.
                    setDingOrCai(context, uid, cb.getId(), 1, viewHolder.comment_item_zan, R.mipmap.cutao_zan_l, R.mipmap.tucao_zan_m, position);
                }
            });
            // 踩
            viewHolder.comment_item_cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDingOrCai(context, uid, cb.getId(), 2, viewHolder.comment_item_cai, R.mipmap.tucao_cai_l, R.mipmap.tucao_cai_m, position);
                }
            });

            // 查看大图
            viewHolder.comment_item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full picture is loaded from the Realpic base, while the list thumbnail
                    // uses bigpic.
                    new ViewPhotoDialog(getActivity(), constant.Realpic + cb.getImage()).show();
                }
            });
            // 跳转至详情
            viewHolder.comment_item_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, DetailCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", cb.getId());
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            viewHolder.comment_item_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anonymous avatars ignore taps; real-name ones open the doctor profile, with
                    // the doctor's phone passed as hxid.
                    if (!finalIs_niming) {
                        Intent intent = new Intent();
                        intent.setClass(context, CommentDoctorInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("hxid", cb.getDoctor_info().getPhone());
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }
            });
            // 跳转至详情
            viewHolder.comment_item_talk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comment button opens the same detail screen as tapping the row.
                    Intent intent = new Intent();
                    intent.setClass(context, DetailCommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", cb.getId());
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * 根据是否实名选择不同的视图的形式
         *
         * @param isNiming
         * @return
         */
        private View SelectConvertView(boolean isNiming) {
            View convertView = null;
            if (isNiming) {
                convertView = inflater.inflate(R.layout.item_comment_anonymous, null, false);// 匿名
            } else {
                convertView = inflater.inflate(R.layout.item_comment_realname, null, false);// 实名
            }
            return convertView;
        }

        /**
         * 设置点赞踩和点击的按钮状态
         *
         * @param button
         * @param is     是否被点击
         * @param lid    浅色图片铺设颜色显示
         * @param mid    中色图片铺设颜色显示
         */
        private void setButtonDing_Cai(Button button, boolean is, int lid, int mid) {
            // Pressed buttons get the l colour and light icon, others the m colour and medium
            // icon; setBounds is needed because setCompoundDrawables draws with the drawable's
            // current bounds.
            if (is) {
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

        /**
         * Sends a like (dig 1) or dislike (dig 2) for post from_id by this uid. On a true state it
         * shows the count the server returns and flips the button between pressed and unpressed.
         */
        public void setDingOrCai(final Context context, int uid, int from_id, final int dig, final Button button, final int lid, final int mid, final int position) {
            /*** 吐槽 ,dig = 1 为点赞，2为踩 */
            String category = "tocao";
            RequestParams params = new RequestParams(constant.INTERFACEURL + "tocao_ding_cai");
            params.addBodyParameter("from_id", from_id + "");
            params.addBodyParameter("dig", dig + "");
            params.addBodyParameter("category", category);
            params.addBodyParameter("uid", uid + "");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        // digCount must be numeric text, or parseInt throws; it is stored as the
                        // post's new like or dislike count.
                        String digCount = JsonExplainUtils.getDigCount(result);
                        button.setText(digCount);
                        if (dig == 1) {
                            clist.get(position).setDing(Integer.parseInt(digCount));
                        } else if (dig == 2) {
                            clist.get(position).setCai(Integer.parseInt(digCount));
                        }
                        // Whether the button is pressed is read from its current text colour.
                        // Example: a like tap on a pressed like unpresses it and sets is_dig to 3.
                        // A tap on an unpressed button presses it and sets is_dig to dig, so
                        // tapping dislike while like is pressed sets is_dig to 2.
                        if (context.getResources().getColor(R.color.comment_zan_l_color) == button.getCurrentTextColor()) {
                            button.setTextColor(context.getResources().getColor(R.color.comment_zan_m_color));
                            Drawable drawable = context.getResources().getDrawable(mid);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            button.setCompoundDrawables(drawable, null, null, null);
                            clist.get(position).setIs_dig(3);
                        } else {
                            button.setTextColor(context.getResources().getColor(R.color.comment_zan_l_color));
                            Drawable drawable = context.getResources().getDrawable(lid);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            button.setCompoundDrawables(drawable, null, null, null);
                            if (dig == 1)
                                clist.get(position).setIs_dig(1);
                            else if (dig == 2)
                                clist.get(position).setIs_dig(2);
                        }
                        // The redraw rebuilds every row from clist, so the stored is_dig and
                        // counts decide what both buttons show; in the dislike example the like
                        // button is drawn unpressed again.
                        adapter.notifyDataSetChanged();
                    } else if (state.equals("error")) {
                        Log.d("LONGLONG", "JSON错误信息：" + result);
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(context, msg, false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(context, "json解析失败", false);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed request shows the exception message and leaves the button
                    // unchanged.
                    Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

        /**
         * Created anew in each getView call and never stored as the row tag, it only groups the
         * row's widgets; the three doctor fields are set for real-name rows alone.
         */
        class ViewHolder {
            private CircleImg comment_item_avatar;
            private Button comment_item_zan;
            private Button comment_item_cai;
            private Button comment_item_talk;
            private TextView comment_item_content;
            private TextView comment_item_name;
            private TextView comment_item_time;
            private ImageView comment_item_img;
            private RelativeLayout comment_item_rl;
            private TextView comment_item_hospital;
            private TextView comment_item_department;
            private TextView comment_item_position;
        }
    }
}
