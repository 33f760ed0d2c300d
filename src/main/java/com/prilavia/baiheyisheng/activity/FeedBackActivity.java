/*
 * Lets a signed-in user type feedback of at most 150 characters and post it to the server. A
 * TextWatcher on the input keeps a live "count/150" label current and cuts input that goes past
 * the limit. The submit button needs more than 10 trimmed characters before it calls
 * submitFeedback. That method checks the network, shows a progress dialog and posts the user id
 * and the text. The state string in the reply decides between a thank-you toast that also closes
 * the screen, the server's error message, or a generic toast; the dialog is closed in onFinished.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.feedback_submit)
    private Button feedback_submit;
    @ViewInject(R.id.feedback_content_size)
    private TextView feedback_content_size;
    @ViewInject(R.id.feedback_content)
    private EditText feedback_content;

    @ViewInject(R.id.top_bar)
    private TopBar topBar;

    /**
     * Character limit, used both as the denominator of the counter label and as the threshold
     * checked in afterTextChanged.
     */
    int size=150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Injection must run before initView, because initView uses the @ViewInject fields and
        // they are null until this call.
        ViewInjectUtils.inject(this);
        initView();
    }

    private void initView() {
        feedback_content.addTextChangedListener(new TextWatcher() {
            // Holds the CharSequence passed to beforeTextChanged; afterTextChanged reads its
            // length to decide whether the limit has been exceeded.
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
//                当前输入字数（包括空格，标点符号，文字……）
                feedback_content_size.setText(s.length()+"/"+size);
                selectionStart=feedback_content.getSelectionStart();
                selectionEnd=feedback_content.getSelectionEnd();
                // Example: typing a 151st character at the end puts the cursor at 151, so the
                // range 150..151 is deleted and 150 characters remain.
                if(temp.length()>size){
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // The trimmed Editable is written back, and the cursor is put at its
                    // pre-delete end offset, because setText moves the cursor.
                    feedback_content.setText(s);
                    feedback_content.setSelection(tempSelection);
                }
            }
        });

        topBar.setTitle("意见反馈");
        topBar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedback_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content=feedback_content.getText().toString().trim();
                // Text of 10 or fewer characters after trimming gets the toast: "1234567890" is
                // rejected and 11 characters pass, while leading and trailing spaces don't count.
                if (content==null||content.length()<=10){
                    activitutils.MyToast(FeedBackActivity.this,"您的意见对我们非常重要，请认真填写并不小于10个字符",false);
                    return;
                }
                submitFeedback(content);
            }
        });
    }

    private void submitFeedback(String content){
        if (HttpUtils.hasActiveNet(this)){
            // The dialog is created before the request and dismissed only in onFinished, which
            // xUtils calls after success, error or cancel.
            final ProgressDialog pd = activitutils.getProgressDialog(this);
            pd.setMessage("提交ing...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL+"feedback");
            // The stored integer user id is sent as a string.
            params.addBodyParameter("uid", ""+ LocalUserInfo.getInstance(FeedBackActivity.this).getUserInfoInt("id"));
            params.addBodyParameter("content", content);
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    // josnstate reduces the reply to one state word. "ok" thanks the user and
                    // closes the screen, "error" shows the server's own message, "jsonerror" shows
                    // a parse-failure toast and any other value shows a network-error toast.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("ok")) {
                        // The toast uses the application context, so it is not tied to this
                        // activity, which finish() closes next.
                        activitutils.MyToast(x.app(), "感谢您宝贵的意见，我们会更加完善我们的产品！", false);
                        finish();
                    } else if (state.equals("error")) {
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(x.app(), "json解析失败", false);
                    } else {
                        activitutils.MyToast(x.app(), "网络异常", false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Shows the throwable's message as a long toast; the dialog is still closed in
                    // onFinished.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    pd.dismiss();
                }
            });
        }else {
            // With no active network, nothing is sent and no dialog is shown.
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }
}
