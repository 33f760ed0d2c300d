/*
 * Shows another doctor's profile, looked up by the "hxid" intent extra, and lets the viewer open
 * that doctor's complaint list, chat with them, or send a friend request. onCreate injects the
 * views and wires the clicks in initView. initdata then reads the id, starts the asynchronous
 * getDoctorInfo request and sets up the action button from the in-memory contact list. The
 * request's success callback fills doctorBean and tocao_count, which onClick reads later; until it
 * returns, the complaint row only shows a toast and the chat path does nothing. A friend request
 * goes through ContactApplyDialogActivity with request code 20, and the "text" it returns replaces
 * the button label in onActivityResult.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.fx.ChatActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.widget.TopBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 他人吐槽信息
 */
public class CommentDoctorInfoActivity extends BaseActivity implements View.OnClickListener
{

    Context mContext;
    /**
     * Null until getDoctorInfo succeeds; it stays null if the request fails, is cancelled or there
     * is no network.
     */
    DoctorBean doctorBean;
    @ViewInject(R.id.top_bar)
    private TopBar topBar;
    @ViewInject(R.id.comment_doctorinfo_avatar)
    private CircleImg comment_doctorinfo_avatar;
    @ViewInject(R.id.comment_doctorinfo_name)
    private TextView comment_doctorinfo_name;
    @ViewInject(R.id.comment_doctorinfo_hospital_tv)
    private TextView comment_doctorinfo_hospital_tv;
    @ViewInject(R.id.comment_doctorinfo_department_tv)
    private TextView comment_doctorinfo_department_tv;
    @ViewInject(R.id.comment_doctorinfo_position_tv)
    private TextView comment_doctorinfo_position_tv;
    @ViewInject(R.id.comment_doctorinfo_hiscomment_tv)
    private TextView comment_doctorinfo_hiscomment_tv;
    @ViewInject(R.id.comment_doctorinfo_hiscomment_rl)
    private RelativeLayout comment_doctorinfo_hiscomment_rl;
    @ViewInject(R.id.comment_doctorinfo_addfriend_btn)
    private Button comment_doctorinfo_addfriend_btn;
    /**
     * The hxid from the intent, used both as the query key for the server lookup and as the key
     * into the cached contact list.
     */
    private String phone = "";
    /**
     * Number of complaints reported by the server; it stays 0 until a load succeeds, and while it
     * is 0 tapping the complaint row only shows a toast.
     */
    private int tocao_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_doctorinfo);
        // Assigns the @ViewInject fields, so initView and initdata, which use those fields, come
        // after it.
        ViewInjectUtils.inject(this);
        mContext = this;
        initView();
        initdata();
    }


    private void initdata()
    {
        // getDoctorInfo only starts the request, so the button checks below run before the profile
        // arrives and depend only on the contact list and the signed-in user name.
        phone = getIntent().getStringExtra("hxid");
        getDoctorInfo(phone);
        // An existing contact gets the send-message label; the signed-in user's own id hides the
        // button; any other id keeps the label from the layout.
        if (MyAcpplication.getInstance().getContactList().containsKey(phone))
        {
            comment_doctorinfo_addfriend_btn.setText("发送消息");
        } else
        {
            if (MyAcpplication.getInstance().getUserName().equals(phone))
            {
                comment_doctorinfo_addfriend_btn.setVisibility(View.GONE);
            }

        }
    }

    private void initView()
    {
        topBar.setTitle("医生信息");
        topBar.getTitleleft_back().setOnClickListener(this);
        comment_doctorinfo_hiscomment_rl.setOnClickListener(this);
        comment_doctorinfo_addfriend_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bar_back_btn:
                finish();
                break;

            case R.id.comment_doctorinfo_hiscomment_rl:
                // Greater than zero only after a successful load that reported at least one
                // complaint.
                if (tocao_count > 0)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("hxid", phone);
                    activitutils.changeview(mContext, HisCommentsActivity.class, bundle);
                } else
                {
                    activitutils.MyToast(mContext, "没有找到TA的吐槽。", false);
                }
                break;
            case R.id.comment_doctorinfo_addfriend_btn:
                // Only a stored is_approved value of 2 allows chat or friend requests; any other
                // value shows the dialog from activitutils instead.
                if (LocalUserInfo.getInstance(this).getUserInfoInt("is_approved") == 2)
                {
                    if (MyAcpplication.getInstance().getContactList().containsKey(phone))
                    {
                        // The id is a contact but the profile has not loaded, because the request
                        // is still running or failed, so the tap does nothing.
                        if (doctorBean == null)
                        {
                            break;
                        }
                        Bundle b = new Bundle();
                        // Chat opens with the phone and name from the loaded doctor record, not
                        // the hxid extra, so this path waits for getDoctorInfo to have succeeded.
                        b.putString("userId", doctorBean.getPhone());
                        b.putString("userNick", doctorBean.getName());
                        activitutils.changeview(this, ChatActivity.class, b);
                    } else
                    {
                        Intent intent = new Intent(this, ContactApplyDialogActivity.class);
                        intent.putExtra("hxid", phone);
                        // Request code 20 is matched in onActivityResult to pick up the dialog's
                        // status text.
                        startActivityForResult(intent, 20);
                    }
                } else
                {
                    activitutils.ShowDialog(this);
                }

                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 20:
                // When the dialog is cancelled it finishes without setResult, so data is null,
                // getStringExtra throws, and the catch only logs the stack trace.
                try
                {
                    if (data.getStringExtra("text") != null)
                    {
                        comment_doctorinfo_addfriend_btn.setText(data.getStringExtra("text"));
                        // Once a request was sent or failed, the button stops taking taps, so the
                        // dialog is not opened a second time.
                        comment_doctorinfo_addfriend_btn.setClickable(false);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    private void getDoctorInfo(String hxid)
    {
        // Without an active network nothing is requested: doctorBean stays null and the views keep
        // their layout defaults.
        if (HttpUtils.hasActiveNet(this))
        {

            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_doctor_info_by_phone");
            params.addQueryStringParameter("hxid", hxid);
            x.http().get(params, new Callback.CommonCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    Log.d("LONGLONG", result);
                    // josnstate classifies the response; the branches below handle "true",
                    // "error", "jsonerror" and every other value.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true"))
                    {
                        doctorBean = JsonExplainUtils.getDoctorInfo(result);

                        // The avatar is loaded only when a picture path exists; the full URL is
                        // the bigpic prefix followed by that path.
                        if (null != doctorBean.getPicture())
                        {
                            x.image().bind(comment_doctorinfo_avatar, constant.bigpic + doctorBean.getPicture(), SystemUtils.getAvatarOptions());
                        }
                        comment_doctorinfo_name.setText(doctorBean.getName());
                        comment_doctorinfo_hospital_tv.setText(doctorBean.getHospital());
                        comment_doctorinfo_department_tv.setText(doctorBean.getKeshi());
                        comment_doctorinfo_position_tv.setText(doctorBean.getZhicheng());
                        comment_doctorinfo_hiscomment_tv.setText(doctorBean.getTocao_count() + "条");
                        // Kept for onClick. For example, a count of 3 shows "3" plus the unit
                        // suffix, and tapping the row then opens HisCommentsActivity.
                        tocao_count = doctorBean.getTocao_count();

                    } else if (state.equals("error"))
                    {
                        // On an "error" state the action button is hidden, the same as in onError,
                        // so no chat or friend action is offered for a doctor that could not be
                        // loaded.
                        comment_doctorinfo_addfriend_btn.setVisibility(View.GONE);
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                    } else if (state.equals("jsonerror"))
                    {
                        activitutils.MyToast(x.app(), "json解析失败", false);
                    }
                    else
                    {
                        activitutils.MyToast(x.app(), "网络异常", false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    comment_doctorinfo_addfriend_btn.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(CancelledException cex)
                {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished()
                {
                    // xUtils calls onFinished after success, error or cancel, so the progress
                    // dialog is dismissed in every outcome.
                    pd.dismiss();
                }
            });

        } else
        {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }

    }
}
