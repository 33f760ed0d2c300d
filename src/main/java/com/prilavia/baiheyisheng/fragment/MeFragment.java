/*
 * Builds the personal tab for a signed-in doctor, filling a header with locally stored profile
 * fields and routing taps on each row to another screen. onViewCreated reads the avatar options
 * and user id, then initView finds and wires the views, then getDoctorInfo fills them from
 * LocalUserInfo without any network call. The info row returns through onActivityResult to re-run
 * that fill, and onHiddenChanged re-reads only the certification badge. The score-shop row asks
 * the server for a shop URL, opens it in CreditActivity and installs a listener whose refresh
 * callback overwrites the cached credit count used by the next request.
 */
package com.prilavia.baiheyisheng.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.FindListActivity;
import com.prilavia.baiheyisheng.activity.MeInfoActivity;
import com.prilavia.baiheyisheng.activity.MoodNoteActivity;
import com.prilavia.baiheyisheng.activity.MyCaseActivity;
import com.prilavia.baiheyisheng.activity.MyCaseCommentActivity;
import com.prilavia.baiheyisheng.activity.MyRedBagActivity;
import com.prilavia.baiheyisheng.activity.MycommentsActivity;
import com.prilavia.baiheyisheng.activity.SettingCenterActivity;
import com.prilavia.baiheyisheng.activity.SystemNewsActivity;
import com.prilavia.baiheyisheng.base.BaseFragment;
import com.prilavia.baiheyisheng.base.CreditActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的fragment
 *
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Root inflated in onCreateView; initView does every findViewById against it, so it must be
     * set before onViewCreated runs.
     */
    private View view;
    private ImageOptions imageAvatarOptions;
    private int uid;
    /**
     * Loaded from the stored "credits" value in getDoctorInfo, sent by getCreditsUrl, and
     * overwritten in memory by the shop's onLocalRefresh callback.
     */
    private int LocalCredits;//积分
    /**
     * Each row is wired to this fragment in initView and told apart by id in onClick.
     */
    private RelativeLayout me_myComment_rl, me_doctorinfo_rl, me_myScoreShop_rl, me_Service_rl, me_setting_rl, me_medicalTribune_rl, me_moodNote_rl,
            me_mymedicalRecord_rl, me_myComments_rl, me_redEnvelope_rl;
    private TopBar topBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is handed back to the fragment
        // framework, which adds it to the container itself.
        view = inflater.inflate(R.layout.fragment_me, container, false);
        return view;
    }

    /**
     * Header views written by getDoctorInfo; the badge is also rewritten by onHiddenChanged.
     */
    private CircleImg me_doctor_avatar;
    private TextView me_doctor_name, me_doctor_yiyuan, me_doctor_department, me_doctor_position;
    private ImageView me_doctor_certification_state;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Options and uid are set before initView and initData because getDoctorInfo binds the
        // avatar with these options and onClick sends uid.
        imageAvatarOptions = SystemUtils.getAvatarOptions();
        uid = LocalUserInfo.getInstance(mContext).getUserInfoInt("id");//get userid

        // initView must come first: getDoctorInfo writes straight into the views it looks up.
        initView();
        initData();
    }

    /**
     * Also called from onActivityResult to redraw the header after the info screen reports a
     * change.
     */
    private void initData() {
        getDoctorInfo();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        topBar = (TopBar) view.findViewById(R.id.top_bar);
        topBar.setTitle("个人");
        // Hides the bar's left back control.
        topBar.getTitleleft_back().setVisibility(View.GONE);

        me_myComment_rl = (RelativeLayout) view.findViewById(R.id.me_myComment_rl);
        me_doctorinfo_rl = (RelativeLayout) view.findViewById(R.id.me_doctorinfo_rl);
        me_myScoreShop_rl = (RelativeLayout) view.findViewById(R.id.me_myScoreShop_rl);
        me_Service_rl = (RelativeLayout) view.findViewById(R.id.me_Service_rl);
        me_setting_rl = (RelativeLayout) view.findViewById(R.id.me_setting_rl);

        me_medicalTribune_rl = (RelativeLayout) view.findViewById(R.id.me_medicalTribune_rl);
        me_moodNote_rl = (RelativeLayout) view.findViewById(R.id.me_moodNote_rl);

        me_doctor_avatar = (CircleImg) view.findViewById(R.id.me_doctor_avatar);
        me_doctor_name = (TextView) view.findViewById(R.id.me_doctor_name);
        me_doctor_certification_state = (ImageView) view.findViewById(R.id.me_doctor_certification_state);
        me_doctor_yiyuan = (TextView) view.findViewById(R.id.me_doctor_yiyuan);
        me_doctor_department = (TextView) view.findViewById(R.id.me_doctor_department);
        me_doctor_position = (TextView) view.findViewById(R.id.me_doctor_position);
        me_mymedicalRecord_rl = (RelativeLayout) view.findViewById(R.id.me_mymedicalRecord_rl);
        me_myComments_rl = (RelativeLayout) view.findViewById(R.id.me_myComments_rl);
        me_redEnvelope_rl = (RelativeLayout) view.findViewById(R.id.me_redEnvelope_rl);

        //事件监听
        me_doctorinfo_rl.setOnClickListener(this);
        me_myScoreShop_rl.setOnClickListener(this);
        me_Service_rl.setOnClickListener(this);
        me_setting_rl.setOnClickListener(this);
        me_medicalTribune_rl.setOnClickListener(this);
        me_moodNote_rl.setOnClickListener(this);
        me_myComment_rl.setOnClickListener(this);
        me_mymedicalRecord_rl.setOnClickListener(this);
        me_myComments_rl.setOnClickListener(this);
        me_redEnvelope_rl.setOnClickListener(this);
        // The system-news row is looked up and wired here without being kept in a field.
        view.findViewById(R.id.me_systemNews_rl).setOnClickListener(this);

    }


    /**
     * 美洽获取用户信息
     */
    private void meiqiaGetUserinfo() {
        // Chat client attributes come from LocalUserInfo; the avatar gets the constant.bigpic
        // prefix and credits get the "分" suffix, so a stored 120 is sent as "120分".
        final Map<String, String> info = new HashMap<>();
        info.put("name", LocalUserInfo.getInstance(mContext).getUserInfo("name"));
        info.put("avatar", constant.bigpic + LocalUserInfo.getInstance(mContext).getUserInfo("avatar"));
        info.put("tel", LocalUserInfo.getInstance(mContext).getUserInfo("phone"));
        info.put("医院", LocalUserInfo.getInstance(mContext).getUserInfo("hospital"));
        info.put("科室", LocalUserInfo.getInstance(mContext).getUserInfo("keshi"));
        info.put("职称", LocalUserInfo.getInstance(mContext).getUserInfo("zhicheng"));
        info.put("积分", LocalUserInfo.getInstance(mContext).getUserInfoInt("credits") + "分");
        // Both callbacks are empty, so the outcome is ignored and onClick opens the chat screen
        // whether or not these attributes were stored.
        MQManager.getInstance(mContext).setClientInfo(info, new OnClientInfoCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * 监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Ids not matched below fall out of the switch with no action.
        switch (v.getId()) {
            case R.id.me_doctorinfo_rl:
                Intent intent = new Intent();
                intent.putExtra("uid", uid);
                intent.setClass(mContext, MeInfoActivity.class);
                // Request code 200 is the one onActivityResult looks for to decide on a refresh.
                startActivityForResult(intent, 200);
                break;
            //我的评论
            case R.id.me_myComment_rl:
                // These rows start their screen through activitutils.changeviewNewTask with no
                // extras.
                activitutils.changeviewNewTask(mContext, MycommentsActivity.class, null);
                break;
            //我的病例
            case R.id.me_mymedicalRecord_rl:
                activitutils.changeviewNewTask(mContext, MyCaseActivity.class, null);
                break;
            //我的病例评论
            case R.id.me_myComments_rl:
                activitutils.changeviewNewTask(mContext, MyCaseCommentActivity.class, null);
                break;

            //我的积分商城
            case R.id.me_myScoreShop_rl:
                // No screen opens here; getCreditsUrl opens the shop only after the server returns
                // a URL.
                getCreditsUrl();
                break;
            //我的红包
            case R.id.me_redEnvelope_rl:
                activitutils.changeviewNewTask(mContext, MyRedBagActivity.class, null);
                break;
            //医学论坛（帖子）
            case R.id.me_medicalTribune_rl:
                activitutils.changeviewNewTask(mContext, FindListActivity.class, null);
                break;
            //心情笔记
            case R.id.me_moodNote_rl:
                activitutils.changeviewNewTask(mContext, MoodNoteActivity.class, null);
                break;
            //系统消息
            case R.id.me_systemNews_rl:
                activitutils.changeviewNewTask(mContext, SystemNewsActivity.class, null);
                break;

            //设置中心
            case R.id.me_setting_rl:
                Intent me_my_settingintent = new Intent();
                me_my_settingintent.setClass(mContext, SettingCenterActivity.class);
                startActivity(me_my_settingintent);
                break;
            //在线客服
            case R.id.me_Service_rl:
                // Attributes are pushed before the conversation opens; the stored phone number is
                // passed as the "customizedId" extra.
                meiqiaGetUserinfo();
                Intent me_my_serviceintent = new Intent(mContext, MQConversationActivity.class);
                me_my_serviceintent.putExtra("customizedId", LocalUserInfo.getInstance(mContext).getUserInfo("phone"));
                startActivity(me_my_serviceintent);
                break;

        }
    }


    /**
     * 医生的信息
     */
    public void getDoctorInfo() {
        // Cached for getCreditsUrl; re-running this method replaces any value set by
        // onLocalRefresh with the stored one.
        LocalCredits = LocalUserInfo.getInstance(mContext).getUserInfoInt("credits");
        //头像
        String avatarPic = LocalUserInfo.getInstance(mContext).getUserInfo("avatar");
        // With an empty avatar name no bind is made, so the image view keeps whatever it already
        // shows.
        if (avatarPic.length() > 0) {
            x.image().bind(this.me_doctor_avatar, constant.bigpic + avatarPic, imageAvatarOptions);
        }

        //name
        String doctorName = LocalUserInfo.getInstance(mContext).getUserInfo("name");//姓名
        String HospitalName = LocalUserInfo.getInstance(mContext).getUserInfo("hospital");//医院
        String KeshiName = LocalUserInfo.getInstance(mContext).getUserInfo("keshi");//科室名称
        String ZhiChengName = LocalUserInfo.getInstance(mContext).getUserInfo("zhicheng");//职称
        me_doctor_name.setText(doctorName);
        me_doctor_yiyuan.setText(HospitalName);
        me_doctor_department.setText(KeshiName);
        me_doctor_position.setText(ZhiChengName);

        // 1 shows the pending badge, 2 the certified badge, and any other value, 0 included, the
        // unverified badge; onHiddenChanged repeats the same mapping.
        is_approved = LocalUserInfo.getInstance(mContext).getUserInfoInt("is_approved");
        if (is_approved == 1) {//待认证
            me_doctor_certification_state.setImageResource(R.mipmap.me_tobe_certified);
        } else if (is_approved == 2) {//已认证的认证狀態
            me_doctor_certification_state.setImageResource(R.mipmap.me_certification);
        } else {//未认证
            me_doctor_certification_state.setImageResource(R.mipmap.me_unauthorized);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 is handled; the header is redrawn just when the result carries
        // isRefresh set to true.
        switch (requestCode) {
            case 200:

                try {
                    // If the info screen returns no intent, data is null and this call throws; the
                    // exception is caught and printed, so no refresh happens.
                    boolean isRefresh = data.getBooleanExtra("isRefresh", false);
                    //刷新信息
                    if (isRefresh) {
                        initData();
                    }
                    // Normal path leaves here; after a caught exception control falls through into
                    // default, which only breaks.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            default:
                break;
        }
    }

    /**
     * Last certification value read, set by getDoctorInfo and onHiddenChanged.
     */
    private int is_approved;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs when a hide/show transaction makes the tab visible again; only the badge is
        // refreshed, not name, hospital or avatar.
        if (!hidden) {//浮现
            // Skips the update when the views are not yet looked up, as before initView has run.
            if (me_doctor_certification_state != null) {
                is_approved = LocalUserInfo.getInstance(mContext).getUserInfoInt("is_approved");
                if (is_approved == 1) {//待认证
                    me_doctor_certification_state.setImageResource(R.mipmap.me_tobe_certified);
                } else if (is_approved == 2) {//已认证的认证狀態
                    me_doctor_certification_state.setImageResource(R.mipmap.me_certification);
                } else {//未认证
                    me_doctor_certification_state.setImageResource(R.mipmap.me_unauthorized);
                }
            }

        }

    }


    /**
     * 积分商城需要的URL
     */
    public void getCreditsUrl() {
        // 确认网络是否链接
        if (HttpUtils.hasActiveNet(mContext)) {
            // The query carries the user id and cached credits, for example uid=15&credits=120.
            RequestParams params = new RequestParams(constant.INTERFACEURL + "duiba_login");
            params.addQueryStringParameter("uid", "" + uid);
            params.addQueryStringParameter("credits", "" + LocalCredits);
            x.http().get(params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // josnstate reduces the response to a state string that picks one of
                            // the four branches below.
                            String state = JsonExplainUtils.josnstate(result);
                            if (state.equals("true")) {
                                // The shop URL is read from the response key literally named
                                // "true".
                                String url = JSONObject.parseObject(result).getString("true");
                                //跳转到积分商城
                                Intent intent = new Intent(mContext, CreditActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("navColor", "#ffffff");
                                intent.putExtra("titleColor", "#333333");
                                // The new-task flag is set because the start goes through mContext
                                // rather than through the fragment.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);

                                //积分商城事件的监听
                                CreditActivity.creditsListener = new CreditActivity.CreditsListener() {

                                    @Override
                                    public void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle) {
                                        // Only lists the share fields in a dialog; nothing is sent
                                        // anywhere.
                                        new AlertDialog.Builder(webView.getContext()).setTitle("分享信息").setItems(
                                                new String[]{
                                                        "标题：" + shareTitle,
                                                        "副标题：" + shareSubtitle,
                                                        "缩略图地址：" + shareThumbnail,
                                                        "链接：" + shareUrl
                                                }, null
                                        ).setNegativeButton("确定", null).show();
                                    }

                                    @Override
                                    public void onLoginClick(WebView webView, String currentUrl) {
                                        // Both buttons have null listeners, so either choice just
                                        // closes the dialog.
                                        new AlertDialog.Builder(webView.getContext()).setTitle("跳转登录").setMessage("跳转到登录页面？").setPositiveButton("是", null)
                                                .setNegativeButton("否", null).show();
                                    }


                                    @Override
                                    public void onCopyCode(WebView webView, String code) {

                                        // Shows the code only; no copy to the clipboard happens
                                        // here.
                                        new AlertDialog.Builder(webView.getContext()).setTitle("复制券码").setMessage("已复制，券码为：" + code).setPositiveButton("是", null)
                                                .setNegativeButton("否", null).show();
                                    }

                                    @Override
                                    public void onLocalRefresh(WebView webView, String credits) {

                                        //本地刷新积分
                                        LocalCredits = Integer.parseInt(credits);
                                        Toast.makeText(getActivity(), "触发本地刷新积分：" + LocalCredits, Toast.LENGTH_SHORT).show();
                                    }
                                };

                            } else if (state.equals("error")) {
                                // A server-side error shows the message extracted from the
                                // response.
                                String msg = JsonExplainUtils.JsonErrorMsg(result);
                                activitutils.MyToast(x.app(), msg, false);

                            } else if (state.equals("jsonerror")) {
                                // The "jsonerror" state means the response could not be parsed;
                                // any other state gets the generic network message.
                                activitutils.MyToast(x.app(), "json解析失败", false);
                            } else {
                                activitutils.MyToast(x.app(), "网络异常", false);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Transport failures show the exception's own message, using the
                            // application context.
                            Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            // A cancelled request only shows a toast; no screen opens.
                            activitutils.MyToast(mContext, "取消加载数据", false);
                        }

                        // Nothing to release, as no progress UI is shown for this request.
                        @Override
                        public void onFinished() {

                        }
                    }
            );

        } else {
            // Without an active network no request is built and only this toast appears.
            activitutils.MyToast(mContext, "当前网络不可用...", false);
        }


    }

}
