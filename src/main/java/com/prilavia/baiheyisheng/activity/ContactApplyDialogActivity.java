/*
 * Dialog-style screen that sends a friend request to the user named by the "hxid" extra, with a
 * message box capped at 50 characters and a live counter. event attaches the length watcher and
 * then prefills the message with the stored name; the send button calls addContact, and cancel
 * just finishes. addContact first checks the id locally. It then packs the sender's stored profile
 * fields, a timestamp and the message into one reason string on a background thread and passes it
 * to the chat SDK's contact manager. Success and failure both return to the caller with RESULT_OK
 * and a "text" extra describing the outcome.
 */
package com.prilavia.baiheyisheng.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.base.MyAcpplication;
import com.prilavia.baiheyisheng.fx.FXAlertDialog;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.easemob.chat.EMContactManager;

public class ContactApplyDialogActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Also shown as the denominator of the counter, for example "(12/50)".
     */
    private int dialog_edit_size = 50;//最大输入长度

    @ViewInject(R.id.dialog_contact_edit_size)
    private TextView dialog_contact_edit_size;

    @ViewInject(R.id.dialog_contact_edit)
    private EditText dialog_contact_edit;

    @ViewInject(R.id.dialog_contact_btn_send)
    private Button dialog_contact_btn_send;

    @ViewInject(R.id.dialog_contact_btn_cancel)
    private Button dialog_contact_btn_cancel;

    private String hxid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_apply);
        ViewInjectUtils.inject(this);
        initView();
        event();

    }

    private void event()
    {
        dialog_contact_edit.addTextChangedListener(new TextWatcher()
        {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count)
            {
                temp=s;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The counter is refreshed on every change, including the second pass caused by
                // the trimming below.
                dialog_contact_edit_size.setText("("+s.length()+"/"+dialog_edit_size+")");
                selectionStart=dialog_contact_edit.getSelectionStart();
                selectionEnd=dialog_contact_edit.getSelectionEnd();
                // temp is the edited text itself. When its length passes 50, the character
                // before the cursor is removed and the cursor is put where that character was:
                // the delete calls this watcher again, which sets selectionEnd to the cursor after
                // the delete.
                if (temp.length()>dialog_edit_size)
                {
                    s.delete(selectionStart-1,selectionEnd);
                    int tempSelection=selectionEnd;
                    dialog_contact_edit.setText(s);
                    dialog_contact_edit.setSelection(tempSelection);
                }
            }
        });

        // The prefill comes after the watcher is attached, so the counter shows the prefilled
        // length at once.
        String name = LocalUserInfo.getInstance(this).getUserInfo("name");
        if (name!=null)
        {
            dialog_contact_edit.setText("我是"+name);

        }

    }

    private void initView()
    {
        dialog_contact_btn_send.setOnClickListener(this);
        dialog_contact_btn_cancel.setOnClickListener(this);
        // Read once on creation; addContact does nothing when it is null or empty.
        hxid = getIntent().getStringExtra("hxid");

    }


    @Override
    public void onClick(View v)
    {
        if (v.getId()==R.id.dialog_contact_btn_send)
        {
            // Surrounding whitespace is trimmed; an empty message is replaced with a default
            // greeting inside addContact.
            addContact(hxid,dialog_contact_edit.getText().toString().trim());

        }else if(v.getId()==R.id.dialog_contact_btn_cancel)
        {
            finish();
        }

    }
/**
 * 申请添加好友
 *
 */
@SuppressLint("ShowToast")
public void addContact(final String glufine_id,final String myreason){
    if(glufine_id==null||glufine_id.equals("")){
        return;
    }
    // Requests to oneself or to an existing contact open FXAlertDialog with a message and leave
    // this screen open.
    if(MyAcpplication.getInstance().getUserName().equals(glufine_id)){
        startActivity(new Intent(this, FXAlertDialog.class).putExtra("msg", "不能添加自己"));
        return;
    }


    if(MyAcpplication.getInstance().getContactList().containsKey(glufine_id)){
        //提示已在好友列表中，无需申请
            startActivity(new Intent(this, FXAlertDialog.class).putExtra("msg", "此用户已是你的好友"));
        return;
    }
    final ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("正在发送请求...");
    // The dialog cannot be dismissed by an outside touch, so the user waits until the background
    // thread reports back.
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
    // The SDK call runs off the UI thread; dismissing the dialog, the toast and finish are posted
    // back with runOnUiThread.
    new Thread(new Runnable() {
        public void run() {
            try {
                // Each profile field is read from local user info; a null one is appended as the
                // text "null" by string concatenation.
                String name = LocalUserInfo.getInstance(ContactApplyDialogActivity.this).getUserInfo("name");
                String avatar = LocalUserInfo.getInstance(ContactApplyDialogActivity.this).getUserInfo("avatar");
                String hospital = LocalUserInfo.getInstance(ContactApplyDialogActivity.this).getUserInfo("hospital");
                String keshi = LocalUserInfo.getInstance(ContactApplyDialogActivity.this).getUserInfo("keshi");
                String zhicheng = LocalUserInfo.getInstance(ContactApplyDialogActivity.this).getUserInfo("zhicheng");
                long time = System.currentTimeMillis();
                String myreason_temp =myreason;
                if (myreason==null||myreason.equals(""))
                {
                    myreason_temp = "请求加你为好友";
                }
                // Seven fields are joined with the separator "66split88" in a fixed order: name,
                // avatar, hospital, keshi, zhicheng, send time in milliseconds, and the message. A
                // reader that splits on that separator gets them back by position.
                String reason = name+"66split88"+avatar+"66split88"+hospital+"66split88"+keshi+"66split88"+zhicheng+"66split88"+String.valueOf(time)+"66split88"+myreason_temp;
                EMContactManager.getInstance().addContact(glufine_id, reason);
                runOnUiThread(new Runnable() {
                    @SuppressLint("ShowToast")
                    public void run() {
                        progressDialog.dismiss();
                        activitutils.MyToast(ContactApplyDialogActivity.this,"请求发送成功..请等待对方同意。",false);
                        Intent intent = new Intent();
                        intent.putExtra("text","申请已发送");
                        // CommentDoctorInfoActivity shows this text on its button and disables the
                        // button.
                        setResult(RESULT_OK,intent);
                        finish();


                    }
                });

            } catch (final Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("text","请求添加好友失败:" + e.getMessage());
                        // Failure also returns RESULT_OK, so the caller can tell success from
                        // failure only by the text, which here includes the exception message.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        }
    }).start();
}


}
