/*
 * Shows two license image slots for the signed-in doctor. It loads the doctor record from the
 * server to fill them, opens a picker activity to replace an image, and clears an image by posting
 * an empty value. is_approved, photoPathOne and photoPathTwo are shared state, written by the
 * load, the picker results and the deletes, and read by the click handler. onViewCreated looks up
 * the views first, then wires listeners and the image loader, and only then starts the network
 * load, because the load callback writes to those views. When is_approved is 2, the load locks the
 * slots so they can be viewed but not changed.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for every clickable view in the layout; onClick tells them apart by
 * view id.
 */
public class DoctorAuthFristFragment extends BaseFragment implements View.OnClickListener {


    private RelativeLayout auth_vocational_rl_one, auth_vocational_rl_two;
    private ImageView auth_vocational_simple_one_iv, auth_vocational_simple_two_iv, auth_vocational_iv_one, auth_vocational_iv_two;
    private ImageButton auth_vocational_ib_one_delpic, auth_vocational_ib_two_delpic;
    private Button auth1_submit;
    /**
     * The inflated root from onCreateView; initView finds every child view through it, so
     * onCreateView must run first.
     */
    View view;
    /**
     * Stays 0 until getDoctorInfo succeeds, so edit and delete clicks made before the response
     * arrives are not blocked.
     */
    private int is_approved = 0;
    /**
     * Server-relative image paths, prefixed with constant.bigpic for the inline thumbnail and with
     * constant.Realpic for the full-size dialog; they start empty and become null after a
     * successful delete.
     */
    private String photoPathOne = "", photoPathTwo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_auth_vocational, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        event();
        initData();
    }


    private void initData() {
        // The doctor id comes from locally stored user info and is also the uid sent by the picker
        // and delete requests.
        getDoctorInfo(LocalUserInfo.getInstance(mContext).getUserInfoInt("id"));
    }

    private void event() {
        auth_vocational_rl_one.setOnClickListener(this);
        auth_vocational_rl_two.setOnClickListener(this);
        auth_vocational_simple_one_iv.setOnClickListener(this);
        auth_vocational_simple_two_iv.setOnClickListener(this);
        auth_vocational_iv_one.setOnClickListener(this);
        auth_vocational_iv_two.setOnClickListener(this);
        auth_vocational_ib_one_delpic.setOnClickListener(this);
        auth_vocational_ib_two_delpic.setOnClickListener(this);
        auth1_submit.setOnClickListener(this);

        // Sets up the global Universal Image Loader with memory and disk caching and a loading
        // placeholder; onActivityResult relies on it to show newly picked images, while everything
        // else here loads images through xUtils.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).
                showImageOnLoading(R.mipmap.comment_img_loading)
                .cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    private void initView() {
        auth_vocational_rl_one = (RelativeLayout) view.findViewById(R.id.auth_vocational_rl_one);
        auth_vocational_rl_two = (RelativeLayout) view.findViewById(R.id.auth_vocational_rl_two);
        auth_vocational_simple_one_iv = (ImageView) view.findViewById(R.id.auth_vocational_simple_one_iv);
        auth_vocational_simple_two_iv = (ImageView) view.findViewById(R.id.auth_vocational_simple_two_iv);
        auth_vocational_iv_one = (ImageView) view.findViewById(R.id.auth_vocational_iv_one);
        auth_vocational_iv_two = (ImageView) view.findViewById(R.id.auth_vocational_iv_two);
        auth_vocational_ib_one_delpic = (ImageButton) view.findViewById(R.id.auth_vocational_ib_one_delpic);
        auth_vocational_ib_two_delpic = (ImageButton) view.findViewById(R.id.auth_vocational_ib_two_delpic);
        auth1_submit = (Button) view.findViewById(R.id.auth1_submit);
        // The two sample images load as soon as the views are found and do not depend on the
        // server response.
        x.image().bind(auth_vocational_simple_one_iv, constant.VOCATIONAL1_SIMPLE_SMALLPIC, SystemUtils.getImageOptionsBuffer());
        x.image().bind(auth_vocational_simple_two_iv, constant.VOCATIONAL2_SIMPLE_SMALLPIC, SystemUtils.getImageOptionsBuffer());
    }

    /**
     * 获取医生信息
     *
     * @param uid
     */
    public void getDoctorInfo(int uid) {
        // Without an active network only a toast is shown and no request or dialog is created.
        if (HttpUtils.hasActiveNet(getActivity())) {
            // The dialog is dismissed in onFinished, which xUtils calls after success, error or
            // cancel, so every outcome clears it.
            final ProgressDialog pd = activitutils.getProgressDialog(getActivity());
            pd.setMessage("正在加载..请稍等");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_doctor_info");
            params.addQueryStringParameter("uid", "" + uid);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The parsed state is compared against "true", "error" and "jsonerror", and
                    // any other value is reported as a network problem.
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        DoctorBean doctorbean = JsonExplainUtils.getDoctorInfo(result);
                        // Stored before the slots are filled so that later clicks in onClick see
                        // the value the server returned.
                        is_approved = doctorbean.getIs_approved();

                        // A slot is filled only when its license path is non-null and non-empty;
                        // otherwise its views and path keep their current values.
                        if (doctorbean.getLicense1() != null && doctorbean.getLicense1().length() > 0) {
                            photoPathOne = doctorbean.getLicense1();
                            auth_vocational_iv_one.setVisibility(View.VISIBLE);
                            auth_vocational_ib_one_delpic.setVisibility(View.VISIBLE);
                            x.image().bind(auth_vocational_iv_one, constant.bigpic + photoPathOne, SystemUtils.getImageOptionsBuffer());
                        }
                        if (doctorbean.getLicense2() != null && doctorbean.getLicense2().length() > 0) {
                            photoPathTwo = doctorbean.getLicense2();
                            auth_vocational_iv_two.setVisibility(View.VISIBLE);
                            auth_vocational_ib_two_delpic.setVisibility(View.VISIBLE);
                            x.image().bind(auth_vocational_iv_two, constant.bigpic + photoPathTwo, SystemUtils.getImageOptionsBuffer());
                        }
                        // When is_approved is 2, the submit button and both delete buttons are
                        // hidden and the slot containers are disabled, but the image views keep
                        // their listeners, so images can still be opened full size.
                        if (doctorbean.getIs_approved() == 2) {
                            auth1_submit.setVisibility(View.GONE);
                            auth_vocational_rl_one.setEnabled(false);
                            auth_vocational_rl_two.setEnabled(false);
                            auth_vocational_ib_two_delpic.setVisibility(View.GONE);
                            auth_vocational_ib_one_delpic.setVisibility(View.GONE);
                        }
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
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // Shown for transport-level failures; response states are handled in onSuccess
                    // instead.
                    Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException e) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_vocational_rl_one:
                // Redundant with the container being disabled when is_approved is 2; the empty
                // branch ignores the click.
                if (is_approved == 2) {

                } else {
                    // isCROP is false, what is 2 for slot one and 3 for slot two, and request code
                    // 1 or 2 tells onActivityResult which slot the returned image belongs to.
                    Intent intent = new Intent(getActivity(), SelectPicPopupWindow_Upload.class);
                    intent.putExtra("isCROP", false);
                    intent.putExtra("what", 2);
                    intent.putExtra("uid", LocalUserInfo.getInstance(mContext).getUserInfoInt("id"));
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.auth_vocational_iv_one:
                // Opens the full-size image using the Realpic prefix; this view is only made
                // visible once photoPathOne has been set.
                new ViewPhotoDialog(getActivity(), constant.Realpic + photoPathOne).show();
                break;
            case R.id.auth_vocational_ib_one_delpic:
                if (is_approved == 2) {

                } else {
                    // Only 1 and 2 are ever passed, and each matches an endpoint and field name in
                    // deletePic.
                    deletePic(1);
                }
                break;
            case R.id.auth_vocational_rl_two:
                if (is_approved == 2) {
                } else {
                    Intent auth_vocational_rl_twointent = new Intent(getActivity(), SelectPicPopupWindow_Upload.class);
                    auth_vocational_rl_twointent.putExtra("isCROP", false);
                    auth_vocational_rl_twointent.putExtra("what", 3);
                    auth_vocational_rl_twointent.putExtra("uid", LocalUserInfo.getInstance(mContext).getUserInfoInt("id"));
                    startActivityForResult(auth_vocational_rl_twointent, 2);
                }
                break;
            case R.id.auth_vocational_iv_two:
                new ViewPhotoDialog(getActivity(), constant.Realpic + photoPathTwo).show();
                break;
            case R.id.auth_vocational_ib_two_delpic:
                if (is_approved == 2) {

                } else {
                    deletePic(2);
                }
                break;
            case R.id.auth_vocational_simple_one_iv:
                new ViewPhotoDialog(getActivity(), constant.VOCATIONAL1_SIMPLE_BIGPIC).show();
                break;
            case R.id.auth_vocational_simple_two_iv:
                new ViewPhotoDialog(getActivity(), constant.VOCATIONAL2_SIMPLE_BIGPIC).show();
                break;
            case R.id.auth1_submit:
                // Submitting only closes the host activity; nothing is sent from this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the slot unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 was used for slot one in onClick.
            if (requestCode == 1) {
                try {
                    // If data or the photoUrl extra is null, the resulting exception is caught
                    // below and printed, and the slot is left unchanged.
                    String photo = data.getStringExtra("photoUrl");
                    // An empty URL means the picker returned nothing usable, so the user is told
                    // the selection failed.
                    if (photo.length() != 0) {
                        photoPathOne = photo;
                        // The path is saved before display so that the full-size dialog and a
                        // later delete refer to this new image.
                        ImageLoader.getInstance().displayImage(constant.bigpic + photo, auth_vocational_iv_one);
                        auth_vocational_iv_one.setVisibility(View.VISIBLE);
                        auth_vocational_ib_one_delpic.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), "选择图片失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    String photo = data.getStringExtra("photoUrl");
                    if (photo.length() != 0) {
                        photoPathTwo = photo;
                        ImageLoader.getInstance().displayImage(constant.bigpic + photo, auth_vocational_iv_two);
                        auth_vocational_ib_two_delpic.setVisibility(View.VISIBLE);
                        auth_vocational_iv_two.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), "选择图片失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears one license image by posting an empty value for it. A which of 1 selects the license1
     * field and endpoint, and 2 selects license2. The slot's views and path change only after the
     * server reports success.
     */
    public void deletePic(final int which) {
        // As in getDoctorInfo, without a network only a toast is shown.
        if (HttpUtils.hasActiveNet(getActivity())) {
            String interfaceurl = null, name = "";
            if (which == 1) {
                name = "license1";
                interfaceurl = "upload_license1";
            } else if (which == 2) {
                name = "license2";
                interfaceurl = "upload_license2";
            }
            final ProgressDialog pd = activitutils.getProgressDialog(getActivity());
            pd.setMessage("删除中...");
            pd.show();
            RequestParams params = new RequestParams(constant.INTERFACEURL + interfaceurl);
            // Multipart encoding is used because the request goes to the same upload endpoint that
            // the field name belongs to.
            params.setMultipart(true);// 设置支持多部分
            params.addBodyParameter("uid", "" + LocalUserInfo.getInstance(getActivity()).getUserInfoInt("id"));
            // An empty string for the license field is how a delete is expressed to the upload
            // endpoint.
            params.addBodyParameter(name, "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The raw response is logged before parsing.
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        // which is final so the callback can read it and hide the matching slot.
                        if (which == 1) {
                            auth_vocational_ib_one_delpic.setVisibility(View.GONE);
                            auth_vocational_iv_one.setVisibility(View.GONE);
                            // The path becomes null rather than the starting empty string.
                            photoPathOne = null;
                        } else if (which == 2) {
                            auth_vocational_ib_two_delpic.setVisibility(View.GONE);
                            auth_vocational_iv_two.setVisibility(View.GONE);
                            photoPathTwo = null;
                        }
                        // The success toast appears only after the slot's views are hidden.
                        activitutils.MyToast(x.app(), "图片删除成功", false);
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
                public void onError(Throwable throwable, boolean isOnCallback) {
                    Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException e) {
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
