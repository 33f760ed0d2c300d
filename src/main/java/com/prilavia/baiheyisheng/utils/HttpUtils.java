/*
 * Wraps two server calls made with the xUtils HTTP client. The first is a like/dislike toggle sent
 * as GET, which updates a Button's count, text color and icon from the reply. The second is a
 * doctor-profile upload sent as POST, which runs only after a network check and behind a progress
 * dialog. Both calls build their URL as constant.INTERFACEURL plus an endpoint name. Both read the
 * reply's status with JsonExplainUtils.josnstate and report problems through activitutils.MyToast.
 * hasActiveNet is the connectivity check the upload runs before sending anything.
 */
package com.prilavia.baiheyisheng.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.prilavia.baiheyisheng.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {

    //点赞或者点踩
    public static void setDingOrCai(final Context context, int uid, int from_id, int dig, final Button button , final int lid , final int mid){
        // Every vote is sent with the same fixed category.
        String category = "tocao";
        RequestParams params = new RequestParams(constant.INTERFACEURL+"tocao_ding_cai");
        params.addBodyParameter("from_id", ""+from_id);
        params.addBodyParameter("dig", ""+dig);
        params.addBodyParameter("category", category);
        params.addBodyParameter("uid", ""+uid);

        // The request runs asynchronously, so the method returns before the button changes.
        // onError, onCancelled and onFinished do nothing, so a failed request leaves the button as
        // it was.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                String state = JsonExplainUtils.josnstate(result);
                // Only a "true" state carries a new count. "error" and "jsonerror" show a short
                // toast. Any other state leaves the button untouched.
                if(state.equals("true")){
                    String digCount = JsonExplainUtils.getDigCount(result);
                    button.setText(digCount);
                    // The button's current text color is the toggle state. If it matches
                    // comment_zan_l_color, the button switches to comment_zan_m_color and drawable
                    // mid. Otherwise it switches to comment_zan_l_color and drawable lid. Callers
                    // must therefore pass lid and mid as drawable resource IDs paired with those
                    // two colors.
                    if (context.getResources().getColor(R.color.comment_zan_l_color) == button.getCurrentTextColor()){
                        button.setTextColor(context.getResources().getColor(R.color.comment_zan_m_color));
                        Drawable drawable = context.getResources().getDrawable(mid);
                        // setCompoundDrawables draws a drawable only within bounds that are
                        // already set, so the intrinsic minimum size is applied first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        button.setCompoundDrawables(drawable,null,null,null);
                    }else{
                        button.setTextColor(context.getResources().getColor(R.color.comment_zan_l_color));
                        Drawable drawable = context.getResources().getDrawable(lid);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        button.setCompoundDrawables(drawable,null,null,null);
                    }
                }else if(state.equals("error")){
                    Log.d("LONGLONG", "JSON错误信息："+result);
                    String msg = JsonExplainUtils.JsonErrorMsg(result);
                    activitutils.MyToast(context,msg,false);
                }else if(state.equals("jsonerror")){
                    activitutils.MyToast(context,"json解析失败",false);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }



    //检查网络是否可用
    public static boolean hasActiveNet(Context context) {
        // Returns false when there is no active network, and otherwise returns that network's
        // isAvailable flag.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false;
    }

    public static void addDoctorInfo(Activity activity, int uid, String name, String motto, String birthdate,int hospital_id,int keshi_id,int zhicheng_id) {
        if (hasActiveNet(activity)) {
            // The dialog from getProgressDialog cannot be cancelled by the user, so it stays on
            // screen until onFinished dismisses it.
            final ProgressDialog pd = activitutils.getProgressDialog(activity);
            pd.setMessage("上传中...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL+"add_info");
            params.addBodyParameter("uid", ""+uid);
            params.addBodyParameter("name", name);
            params.addBodyParameter("birthdate", birthdate);
            params.addBodyParameter("motto", motto);
            params.addBodyParameter("hospital_id",hospital_id+"");
            params.addBodyParameter("keshi_id",keshi_id+"");
            // All numeric IDs are sent as decimal strings, for example hospital_id 7 becomes "7".
            params.addBodyParameter("zhicheng_id",zhicheng_id+"");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(final String result) {
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    // This endpoint reports success as "ok", not as the "true" used by
                    // setDingOrCai. Any state the branches do not recognise falls through to the
                    // network-error toast.
                    if(state.equals("ok")){
                        // Toasts use the application context from x.app(), not the activity passed
                        // in.
                        activitutils.MyToast(x.app(),"上传成功",false);
                    }else if(state.equals("error")){
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(),msg,false);
                    }else if(state.equals("jsonerror")){
                        activitutils.MyToast(x.app(),"json解析失败",false);
                    }else{
                        activitutils.MyToast(x.app(),"网络异常",false);
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Shows the exception's raw message as a long toast.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(),"取消加载数据",false);
                }
                @Override
                public void onFinished() {
                    // onFinished runs after success, error and cancel alike, so the progress
                    // dialog is dismissed on every path.
                    pd.dismiss();
                }
            });
        } else {
            // When offline, no request is built and no dialog is shown.
            activitutils.MyToast(activity, "当前网络不可用...", false);
        }
    }
}
