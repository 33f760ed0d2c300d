/*
 * A fragment that runs the second step of doctor authentication. It shows a sample chest card
 * image and loads the doctor's record from the server. It lets the user upload one card photo
 * through a picker activity, view it full size, or delete it. onViewCreated calls initView, then
 * event, then initData. The server response fills is_approved and photoPathOne, and onClick and
 * onActivityResult read them later. An upload comes back through request code 3, and a delete
 * posts an empty ecard field.
 */
package com.prilavia.baiheyisheng.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.SelectPicPopupWindow_Upload;
import com.prilavia.baiheyisheng.base.BaseFragment;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 第二步 认证
 */

public class DoctorAuthSecondFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Root view inflated in onCreateView; initView finds every child through it, so it must be set
     * before onViewCreated runs.
     */
    View view;
    private RelativeLayout auth_chestcard_rl;
    private ImageView auth_chestcard_iv_one;
    private Button auth2_submit;
    private ImageButton auth_chestcard_ib_one_delpic;
    /**
     * Approval status from the server. It starts at 0, so upload and delete stay allowed until
     * getDoctorInfo reports 2, which locks both.
     */
    private int is_approved = 0;
    /**
     * Relative path of the card image. It gets constant.bigpic as a prefix for the thumbnail and
     * constant.Realpic for the full view. It is empty until the server or an upload supplies one,
     * and it is set to null after a successful delete.
     */
    private String photoPathOne = "";
    private ImageView auth_chestcard_simple_one_ib;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_auth_chestcard, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: initView must run before event, which attaches listeners to the found
        // views, and before initData, whose callback updates those views.
        super.onViewCreated(view, savedInstanceState);
        initView();
        event();
        initData();
    }

    private void initData() {
        // Fetches the record for the logged-in user's id held in LocalUserInfo.
        getDoctorInfo(LocalUserInfo.getInstance(mContext).getUserInfoInt("id"));
    }

    private void event() {
        auth_chestcard_rl.setOnClickListener(this);
        auth_chestcard_iv_one.setOnClickListener(this);
        auth_chestcard_ib_one_delpic.setOnClickListener(this);
        auth_chestcard_simple_one_ib.setOnClickListener(this);
        auth2_submit.setOnClickListener(this);
    }

    private void initView() {
        auth_chestcard_rl = (RelativeLayout) view.findViewById(R.id.auth_chestcard_rl);
        auth_chestcard_iv_one = (ImageView) view.findViewById(R.id.auth_chestcard_iv_one);
        auth2_submit = (Button) view.findViewById(R.id.auth2_submit);
        auth_chestcard_ib_one_delpic = (ImageButton) view.findViewById(R.id.auth_chestcard_ib_one_delpic);
        auth_chestcard_simple_one_ib = (ImageView) view.findViewById(R.id.auth_chestcard_simple_one_ib);

        // The sample thumbnail loads asynchronously through the xUtils image loader, so the layout
        // shows before the image arrives.
        x.image().bind(auth_chestcard_simple_one_ib, constant.CHESTCARD_SIMPLE_SMALLPIC, SystemUtils
                .getImageOptionsBuffer());
    }


    /**
     * 控件监听器
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_chestcard_rl: // 上传图片
                // This checks the last fetched status; while getDoctorInfo is still pending,
                // is_approved is 0 and the picker opens.
                if (is_approved != 2){ // 已认证的不能操作
                    Intent intent1 = new Intent(getActivity(),SelectPicPopupWindow_Upload.class);
                    intent1.putExtra("isCROP",false);
                    // The picker gets no cropping, "what" 4 and the user id. Its result returns
                    // with request code 3, which must match case 3 in onActivityResult.
                    intent1.putExtra("what",4);
                    intent1.putExtra("uid",LocalUserInfo.getInstance(mContext).getUserInfoInt("id"));
                    startActivityForResult(intent1, 3);
                }
                break;
            case R.id.auth_chestcard_iv_one: // 查看已上传的图片
                // Opens the full image for photoPathOne. This view only becomes visible after a
                // photo was loaded or uploaded.
                new ViewPhotoDialog(getActivity(), constant.Realpic + photoPathOne).show();
                break;
            case R.id.auth_chestcard_ib_one_delpic: // 删除上传的图片
                if (is_approved != 2){
                    deletePic();
                }
                break;
            case R.id.auth_chestcard_simple_one_ib: // 查看样例大图
                new ViewPhotoDialog(getActivity(), constant.CHESTCARD_SIMPLE_BIGPIC).show();
                break;
            case R.id.auth2_submit:

                // Submit sends nothing itself; it only finishes the hosting activity.
                getActivity().finish();
                break;
        }
    }

    /**
     * 获取医生信息
     */
    public void getDoctorInfo(int uid){
        // Without an active network only a toast is shown and no request is made.
        if(HttpUtils.hasActiveNet(getActivity()))
        {
            // The dialog is dismissed in onFinished, which xUtils calls after success, error or
            // cancellation alike.
            final ProgressDialog pd = activitutils.getProgressDialog(getActivity());
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_doctor_info");
            params.addQueryStringParameter("uid",uid + "");
            x.http().get(params,new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    // josnstate reduces the response to "true", "error", "jsonerror" or anything
                    // else. Only "true" touches the views; the others show a toast.
                    String state = JsonExplainUtils.josnstate(result);
                    if(state.equals("true"))
                    {
                    //解析
                        DoctorBean doctorbean = JsonExplainUtils.getDoctorInfo(result);

                        // Stored so that later clicks on upload and delete respect it.
                        is_approved =doctorbean.getIs_approved();
                        if (doctorbean.getEcard()!=null) { // 若名片不为空，显示出来
                            photoPathOne = doctorbean.getEcard();
                            auth_chestcard_iv_one.setVisibility(View.VISIBLE);
                            auth_chestcard_ib_one_delpic.setVisibility(View.VISIBLE);
                            x.image().bind(auth_chestcard_iv_one, constant.bigpic + photoPathOne,SystemUtils.getImageOptionsBuffer());
                        }
                        // With status 2 the upload area is disabled and delete and submit are
                        // hidden. The image view stays clickable, so the stored card can still be
                        // viewed.
                        if(doctorbean.getIs_approved() == 2){
                            auth_chestcard_rl.setEnabled(false);
                            auth_chestcard_ib_one_delpic.setVisibility(View.GONE);
                            auth2_submit.setVisibility(View.GONE);
                        }


                    }
                    else if(state.equals("error"))
                    {
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(),msg,false);
                    }
                    else if(state.equals("jsonerror"))
                    {
                        activitutils.MyToast(x.app(),"json解析失败",false);
                    }
                    else
                    {
                        activitutils.MyToast(x.app(),"网络异常",false);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or server failures show the exception message as a long toast.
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
        }
        else
        {
            activitutils.MyToast(getActivity(),"当前网络不可用...",false);
        }
    }

    /**
     * 用来处理activityResult跳转的
     * @param requestCode : 请求码
     * @param resultCode : 返回码
     * @param data  : Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3: // 名片上传,显示出来
                    try {
                        // A missing extra would make photo null and throw a NullPointerException
                        // on length(), which the catch below logs. An empty string means the
                        // upload failed.
                        String photo = data.getStringExtra("photoUrl");
                        if( photo.length() != 0){// 上传失败不显示
                            photoPathOne = photo;
                            // This binds with getCommentListImgOptions, while getDoctorInfo uses
                            // getImageOptionsBuffer for the same view.
                            x.image().bind(auth_chestcard_iv_one, constant.bigpic + photo, SystemUtils.getCommentListImgOptions());
                            auth_chestcard_iv_one.setVisibility(View.VISIBLE);
                            auth_chestcard_ib_one_delpic.setVisibility(View.VISIBLE);
                        }else {
                            Toast.makeText(getActivity(),"选择图片失败",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 删除上传成功的图片图片  传递一个“”，让服务器删除图片
     */
    public void deletePic() {
        if (HttpUtils.hasActiveNet(getActivity())) {
            // Same pattern as getDoctorInfo: a progress dialog dismissed in onFinished, and a
            // network check first.
            final ProgressDialog pd = activitutils
                    .getProgressDialog(getActivity());
            pd.setMessage("删除中...");
            pd.show();
            // Deletion goes to the upload_ecard endpoint as a multipart POST with the uid and an
            // empty ecard value.
            RequestParams params = new RequestParams(constant.INTERFACEURL+"upload_ecard");
            params.setMultipart(true);
            params.addBodyParameter(
                    "uid",
                    LocalUserInfo.getInstance(getActivity())
                            .getUserInfoInt("id") + "");
            params.addBodyParameter("ecard",""); // 删除图片时，传递的是空的
            x.http().post(params,new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // Logs the raw server response under the tag LONGLONG before it is parsed.
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {

                        // On success both the thumbnail and its delete button are hidden, so the
                        // user cannot view or delete an image that no longer exists.
                        auth_chestcard_ib_one_delpic
                                .setVisibility(View.GONE);
                        auth_chestcard_iv_one.setVisibility(View.GONE);
                        // After this, a new upload sets photoPathOne again through
                        // onActivityResult.
                        photoPathOne = null;
                        activitutils.MyToast(x.app(),"图片删除成功",false);
                    } else if (state.equals("error")) {
                        String msg = JsonExplainUtils
                                .JsonErrorMsg(result);
                        activitutils.MyToast(x.app(),msg,false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(x.app(),"json解析失败",false);
                    } else {
                        activitutils.MyToast(x.app(),"网络异常",false);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // As in getDoctorInfo, a failed request only shows the exception message, and
                    // the views stay as they were.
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
            activitutils.MyToast(getActivity(), "当前网络不可用...", false);
        }
    }

}
