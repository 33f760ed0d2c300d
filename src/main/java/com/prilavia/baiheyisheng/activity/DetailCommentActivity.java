/*
 * Shows one complaint post (tocao) with its author summary, picture, vote counts and replies, and
 * lets the signed-in user vote on it and post a reply. onCreate injects the views, builds the
 * reply adapter over a list it keeps, reads the user id, wires the listeners and then loads the
 * post whose id came in the Intent. getCommentDetail fetches tocao_detail and, on a good answer,
 * stores the parsed post in commentbean and fills the views and the shared reply list. Sending a
 * reply, voting and opening the author or picture all depend on that stored post. After a reply is
 * accepted, the same fetch runs again so the counts and list refresh, and pull-to-refresh repeats
 * that fetch too.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.CommentDetailListBean;
import com.prilavia.baiheyisheng.Bean.commentDetailBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.commentDetailAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The activity itself handles the reply box's send key, every click on the page and the
 * swipe-refresh gesture.
 */
public class DetailCommentActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * 评述人摘要信息
     */
    @ViewInject(R.id.comment_detail_avatar)
    private CircleImg comment_detail_avatar;
    @ViewInject(R.id.comment_detail_name)
    private TextView comment_detail_name;
    @ViewInject(R.id.comment_detail_hospital)
    private TextView comment_detail_hospital;
    @ViewInject(R.id.comment_detail_department)
    private TextView comment_detail_department;
    @ViewInject(R.id.comment_detail_position)
    private TextView comment_detail_position;
    /**
     * 评论内容
     */
    @ViewInject(R.id.comment_detail_content)
    private TextView comment_detail_content;
    @ViewInject(R.id.comment_detail_img)
    private ImageView comment_detail_img;
    /**
     * zan 踩 论坛 time;
     */
    @ViewInject(R.id.comment_detail_zan)
    private Button comment_detail_zan;
    @ViewInject(R.id.comment_detail_cai)
    private Button comment_detail_cai;
    @ViewInject(R.id.comment_detail_talk)
    private Button comment_detail_talk;
    @ViewInject(R.id.comment_detail_time)
    private TextView comment_detail_time;
    /**
     * 评论listview 和刷新
     */
    @ViewInject(R.id.comment_detail_lv)
    private ListView comment_detail_lv;
    @ViewInject(R.id.comment_detail_sv)
    private ScrollView comment_detail_sv;  //事件拦截
    @ViewInject(R.id.comment_detail_srl)
    private SwipeRefreshLayout comment_detail_srl;
    //edittext

    @ViewInject(R.id.comment_detail_realname_ping)
    private Button comment_detail_realname_ping;
    @ViewInject(R.id.comment_detail_anonymous_ping)
    private Button comment_detail_anonymous_ping;
    @ViewInject(R.id.comment_detail_et_ping)
    private EditText comment_detail_et_ping;
    //TopBar
    @ViewInject(R.id.top_bar)
    private TopBar topBar;
    //List
    private List<CommentDetailListBean> cdlist;
    /**
     * Bound to cdlist. getCommentDetail refills that same list object in place and then notifies
     * this adapter, so the list must never be swapped for a new one.
     */
    private commentDetailAdapter mAdapter;
    /**
     * Sent as is_niming with each reply; the real-name and anonymous toggle buttons in onClick set
     * it to 0 or 1.
     */
    int is_niming = 1;//用户默认的是否匿名状态，1 为匿名 0 为否，这里初始定为是，
    /**
     * The post id from the starting Intent; pull-to-refresh and the reload after a successful
     * reply both reuse it.
     */
    int id;
    /**
     * Set from the loaded post: 0 when the author is shown by name, 1 when anonymous. Any other
     * value leaves it unchanged.
     */
    int uid_is_niming = 1; //评论人是否匿名
    /**
     * commentbean stays null until a tocao_detail answer carrying the post is parsed. The avatar,
     * picture, vote and send handlers read it, so they do nothing until a load has finished. myId is
     * the current user's id and is sent as uid on every request.
     */
    private commentDetailBean commentbean = null;                int myId = 0;

    private ImageOptions imageAvatarOptions;    //头像图片配置参数
    private ImageOptions imageListOptions;    //吐槽图片配置参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_comment_detail);
        // Injection must run before initView, because initView uses every annotated field.
        ViewInjectUtils.inject(this);
        cdlist = new ArrayList<CommentDetailListBean>();
        mAdapter = new commentDetailAdapter(this, cdlist);    //先绑定一个空的list 数组哈
        // Read before event(), since every request sends this value as uid.
        myId = LocalUserInfo.getInstance(this).getUserInfoInt("id");
        initView();
        event();
    }

    private void event() {
        // Expects an int extra "id" in the starting Intent; getInt returns 0 when the key is
        // absent.
        id = getIntent().getExtras().getInt("id");   //传过来的该吐槽的ID
        getCommentDetail(id);
    }

    private void initView() {
        // A disabled list ignores item clicks, and the enclosing ScrollView does the scrolling.
        comment_detail_lv.setEnabled(false);   //让他不被滑动
        comment_detail_lv.setAdapter(mAdapter);
        topBar.setTitle("吐槽详情");
        topBar.getTitleleft_back().setOnClickListener(this);
        comment_detail_zan.setOnClickListener(this);
        comment_detail_cai.setOnClickListener(this);
        comment_detail_talk.setOnClickListener(this);
        comment_detail_img.setOnClickListener(this);
        comment_detail_realname_ping.setOnClickListener(this);
        comment_detail_anonymous_ping.setOnClickListener(this);
        comment_detail_et_ping.setOnEditorActionListener(this);
        //初始化imageoptions
        imageAvatarOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))//
                .setRadius(DensityUtil.dip2px(5))//ImageView圆角半径
                .setCrop(true)// 如果ImageView的大小不是定义为wrap_content, 不要crop.
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//加载中默认显示的图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败后默认显示的图片
                .build();
        // Post pictures use shared options from SystemUtils. The avatar options built just above
        // are a 120 dp square with a 5 dp corner radius, center-cropped, showing the launcher icon
        // while loading and on failure.
        imageListOptions = SystemUtils.getCommentListImgOptions();
        //刷新
        comment_detail_srl.setOnRefreshListener(this);
        comment_detail_srl.setColorSchemeResources(R.color.common_green);
        // Any touch in the scroll view moves focus to the refresh layout, which pulls it off the
        // reply box. Returning false lets the ScrollView still handle the touch.
        comment_detail_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                comment_detail_srl.setFocusable(true);
                comment_detail_srl.setFocusableInTouchMode(true);
                comment_detail_srl.requestFocus();
                return false;
            }
        });
        //头像
        comment_detail_avatar.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then starts a new fetch and stops the spinner at once. The spinner is not
        // tied to the request, which shows its own progress dialog.
        comment_detail_srl.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCommentDetail(id);
                comment_detail_srl.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEND does anything. Returning true consumes every editor action, so the
        // keyboard's default handling never runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                String content = comment_detail_et_ping.getText().toString(); //得到发表的评论内容
                if (content != null && content.length() > 0) {
                    // The value 2 marks an approved user; any other value shows the dialog instead
                    // of sending.
                    if (LocalUserInfo.getInstance(this).getUserInfoInt("is_approved") == 2) { //已经认证
                        // The reply is addressed to the post author (getUid as comment_to), with
                        // the post id as from_id and the current anonymity choice; the author is
                        // known only once the post has loaded.
                        if (commentbean == null) {
                            break;
                        }
                        sendNewComment(myId, id, content, commentbean.getUid(), is_niming);
                    } else {
                        activitutils.ShowDialog(this);
                    }
                } else {
                    activitutils.MyToast(this, "请写点什么在评论吧...", false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The avatar, picture and vote buttons act on the post, so they wait for it to load.
        if (commentbean == null && (v == comment_detail_avatar || v == comment_detail_img || v == comment_detail_zan || v == comment_detail_cai)) {
            return;
        }
        // The reply toggles, the talk button and the back button all work before the post has
        // loaded.
        switch (v.getId()) {
            case R.id.comment_detail_avatar:
                if (commentbean.getIs_niming() == 0) { //只有在不是匿名的情况下才有下面的事件产生
                    Intent intent = new Intent();
                    intent.setClass(DetailCommentActivity.this, CommentDoctorInfoActivity.class);
                    Bundle bd = new Bundle();
                    // The author is passed to the next screen as the phone from doctor_info, under
                    // the key hxid.
                    bd.putString("hxid", commentbean.getDoctor_info().getPhone());
                    intent.putExtras(bd);
                    startActivity(intent);
                }
                break;
            case R.id.comment_detail_img:
                // 全屏显示吐槽的图片
                ViewPhotoDialog vpd = new ViewPhotoDialog(this, constant.Realpic + commentbean.getImage());
                vpd.show();
                break;
            case R.id.comment_detail_zan:
                // Type 1 is a ding (zan) and 2 is a cai, the same codes the loaded post reports in
                // is_dig. The helper also receives the button and its active and inactive icons.
                HttpUtils.setDingOrCai(this, myId, commentbean.getId(), 1, comment_detail_zan, R.mipmap.cutao_zan_l, R.mipmap.tucao_zan_m);
                break;
            case R.id.comment_detail_cai:
                HttpUtils.setDingOrCai(this, myId, commentbean.getId(), 2, comment_detail_cai, R.mipmap.tucao_cai_l, R.mipmap.tucao_cai_m);
                break;
            case R.id.comment_detail_talk:
                // 打开输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard: it opens when hidden and closes when shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.comment_detail_realname_ping:
                // Real-name replies set is_niming to 0. The real-name button takes the highlighted
                // background and white text, and the anonymous button returns to the plain look.
                is_niming = 0;
                comment_detail_anonymous_ping.setTextColor(Color.parseColor("#58C3E0"));
                comment_detail_realname_ping.setTextColor(Color.parseColor("#FFFFFF"));
                comment_detail_realname_ping.setBackgroundResource(R.mipmap.comments_realname_l);
                comment_detail_anonymous_ping.setBackgroundResource(R.mipmap.comments_anonymous_m);
                break;
            case R.id.comment_detail_anonymous_ping:
                // Anonymous replies set is_niming to 1, with the highlighting swapped the other
                // way.
                is_niming = 1;
                comment_detail_anonymous_ping.setBackgroundResource(R.mipmap.comments_anonymous_l);
                comment_detail_anonymous_ping.setTextColor(Color.parseColor("#FFFFFF"));
                comment_detail_realname_ping.setBackgroundResource(R.mipmap.comments_realname_m);
                comment_detail_realname_ping.setTextColor(Color.parseColor("#58C3E0"));
                break;
            case R.id.bar_back_btn:
                finish();
                break;
        }
    }

    /***
     * 当软键盘打开是,将scrollview 滑到底部
     */
    public void openInputMethod() {
        // The jump to the bottom is posted to run 100 ms later instead of at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                comment_detail_sv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    /**
     * 加载吐槽详细内容
     *
     * @param id
     */
    public void getCommentDetail(int id) {
        // Without an active network nothing is sent and only a toast is shown.
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("请稍等...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "tocao_detail");
            params.addBodyParameter("id", id + "");
            params.addBodyParameter("uid", myId + "");
            // The dialog is closed in onFinished, which xUtils calls after success, error or
            // cancel alike.
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    commentDetailBean cb = JsonExplainUtils.getCommentsDetail(result);
                    // An error answer (e.g. a post deleted since) carries no post: its text is shown.
                    if (cb == null) {
                        activitutils.MyToast(x.app(), JsonExplainUtils.JsonErrorMsg(result), false);
                        return;
                    }
                    // Stored before the views are filled. From this point the vote, avatar,
                    // picture and send handlers can act.
                    commentbean = cb;   //用于赞踩操作
                    boolean is_ding = false;
                    boolean is_cai = false;
                    // is_dig maps to the two highlight flags: 2 sets cai only, 1 sets ding only,
                    // and 0 or any other value sets neither.
                    if (cb.getIs_dig() == 2) { //已经踩过了
                        is_cai = true;
                        is_ding = false;
                    } else if (cb.getIs_dig() == 1) {
                        is_ding = true;
                        is_cai = false;
                    } else if (cb.getIs_dig() == 0) {
                        is_cai = false;
                        is_ding = false;
                    }
                    comment_detail_name.setText(cb.getTocao_name());
                    comment_detail_content.setText(cb.getContent());
                    // The counts are ints, so + "" turns them into text; an int passed to setText
                    // would be read as a resource id.
                    comment_detail_zan.setText(cb.getDing() + "");
                    comment_detail_cai.setText(cb.getCai() + "");
                    setButtonDing_Cai(comment_detail_zan, is_ding, R.mipmap.cutao_zan_l, R.mipmap.tucao_zan_m);
                    setButtonDing_Cai(comment_detail_cai, is_cai, R.mipmap.tucao_cai_l, R.mipmap.tucao_cai_m);
                    comment_detail_talk.setText(cb.getComment() + "");
                    comment_detail_time.setText(cb.getCtime());
                    // With no image, the picture view keeps whatever visibility the layout gives
                    // it.
                    if (cb.getImage() != null) {
                        comment_detail_img.setVisibility(View.VISIBLE);
                        //设置图片
                        x.image().bind(comment_detail_img, constant.Realpic + cb.getImage(), imageListOptions);
                    }
                    //如果评论是非匿名的则加载
                    if (cb.getIs_niming() == 0) {
                        // For a named author, the hospital, department, title and avatar come from
                        // doctor_info, with the avatar loaded under constant.bigpic.
                        uid_is_niming = 0;
                        comment_detail_hospital.setText(cb.getDoctor_info().getHospital());
                        comment_detail_department.setText(cb.getDoctor_info().getKeshi());
                        comment_detail_position.setText(cb.getDoctor_info().getZhicheng());
                        x.image().bind(comment_detail_avatar, constant.bigpic + cb.getDoctor_info().getPicture(), imageAvatarOptions);
                    } else if (cb.getIs_niming() == 1) {//如果是匿名的
                        // For an anonymous author, a bundled asset avatar is shown and the three
                        // doctor fields are hidden.
                        uid_is_niming = 1;
                        x.image().bind(comment_detail_avatar, "assets://tucao_anonymous.png", imageAvatarOptions);
                        comment_detail_hospital.setVisibility(View.GONE);
                        comment_detail_department.setVisibility(View.GONE);
                        comment_detail_position.setVisibility(View.GONE);
                    }
                    //评论列表
                    if (cb.getComment_list() != null) {
                        // Only reached with a non-null reply list; a null list keeps the old
                        // replies. The shared list is emptied and refilled so the adapter shows
                        // the new rows.
                        cdlist.clear();
                        cdlist.addAll(cb.getComment_list());
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Shows the raw exception message when the request fails.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    pd.dismiss();
                }
            });
        } else {
            activitutils.MyToast(x.app(), "当前网络不可用...", false);
        }
    }

    /**
     * 发表一条新的评论
     *
     * @param uid         （我）
     * @param from_id     吐槽的ID
     * @param content     评论的正文
     * @param comment_to  回复的对象
     * @param IsNiming    是否匿名
     */
    public void sendNewComment(int uid, int from_id, String content, int comment_to, int IsNiming) {
        if (HttpUtils.hasActiveNet(this)) {
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("评论中...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "comment_tocao");
            params.addBodyParameter("uid", uid + "");
            params.addBodyParameter("category", "tocao");
            params.addBodyParameter("from_id", from_id + "");
            params.addBodyParameter("content", content);
            params.addBodyParameter("comment_to", comment_to + "");
            params.addBodyParameter("is_niming", IsNiming + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    // josnstate returns "ok", "error", "jsonerror" or something else, and each
                    // case gets its own toast. Only "ok" clears the box, reloads the post and
                    // hides the keyboard.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("ok")) {
                        comment_detail_et_ping.setText("");
                        // The reload brings in the new reply and the updated reply count.
                        getCommentDetail(id);
                        hideKeyboard();
                        pd.dismiss();
                        activitutils.MyToast(DetailCommentActivity.this, "评论成功", false);
                    } else if (state.equals("error")) {
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(DetailCommentActivity.this, msg, false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(DetailCommentActivity.this, "json解析失败", false);
                    } else {
                        activitutils.MyToast(DetailCommentActivity.this, "网络异常", false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(DetailCommentActivity.this, "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    pd.dismiss();
                }
            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }

    /**
     * 软键盘隐藏
     */
    private void hideKeyboard() {  //输入法面板关闭
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // isActive() with no view argument reports whether the input method is active. Only then
        // is the keyboard hidden, using the window token of the focused view.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Paints a vote button as active (lid icon, comment_zan_l_color) or inactive (mid icon,
     * comment_zan_m_color).
     */
    private void setButtonDing_Cai(Button button, boolean is, int lid, int mid) {
        if (is) {
            button.setTextColor(getResources().getColor(R.color.comment_zan_l_color));
            Drawable drawable = getResources().getDrawable(lid);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without that the icon has empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        } else {
            button.setTextColor(getResources().getColor(R.color.comment_zan_m_color));
            Drawable drawable = getResources().getDrawable(mid);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
