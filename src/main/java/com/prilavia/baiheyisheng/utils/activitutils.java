/*
 * Provides small UI helpers for the rest of the app. It builds a progress dialog the user cannot
 * dismiss, starts activities with optional extras, either normally or as a new task, and shows
 * short or long toasts. It also shows a prompt that sends a user who has not been verified to
 * MeInfoActivity, passing the stored user id.
 */
package com.prilavia.baiheyisheng.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prilavia.baiheyisheng.activity.MeInfoActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;

public class activitutils {
    /**
     * 通过这个来快速得到progress
     * @param context
     * @return
     */
    public static ProgressDialog getProgressDialog(Context context){
        ProgressDialog mDialog = new ProgressDialog(context);
        // Neither a touch outside the dialog nor the back key cancels it, so the caller must
        // dismiss it, as HttpUtils does in onFinished.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage("加载中...");
        mDialog.setCancelable(false);
        return mDialog;
    }

    /**
     * 只是简单的直接跳转页面
     * @param context
     * @param cls
     * @param bundle
     */
    public static void changeview(Context context, Class cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        if (bundle != null) {
            // A null bundle simply starts the activity with no extras.
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 以新任务方式跳转页面
     * @param context
     * @param cls
     * @param bundle
     */
    public static void changeviewNewTask(Context context, Class cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
        // Activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 封装Toast
     * @param context
     * @param msg
     * @param islong
     */
    public static void MyToast(Context context,String msg,Boolean islong){
        // islong is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed.
        if (islong){
            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提示认证的弹出侧
     */
    public static void ShowDialog(final Context context){
        DialogInterface.OnClickListener dialogOnclicListener=new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                switch(which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // 跳转认证中心
                        Intent intent = new Intent(context, MeInfoActivity.class);
                        // NEW_TASK allows a context that is not an Activity here as well. The uid
                        // comes from the locally stored user info field "id".
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("uid",LocalUserInfo.getInstance(context).getUserInfoInt("id"));
                        context.startActivity(intent);
                        break;
                    // Both the negative button and any other button just let the dialog close
                    // itself.
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
            }
        };
        // Showing an AlertDialog needs an Activity context. An application context fails when
        // show() is called.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("您当前还没有认证，不能进行该操作");
        builder.setPositiveButton("马上认证", dialogOnclicListener);
        builder.setNegativeButton("稍后再说", dialogOnclicListener);
        builder.create().show();
    }
}
