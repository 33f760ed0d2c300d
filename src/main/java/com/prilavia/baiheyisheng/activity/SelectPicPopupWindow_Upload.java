/*
 * Uploads the picture chosen on the parent picker screen to the server and returns the file name
 * the server stored. onCreate reads which upload to make (what, default 1) and for which uid.
 * picked takes the endpoint and form field at index what in the two arrays and posts a multipart
 * request. The success, error and cancel callbacks each end with back under the key photoUrl. A
 * progress dialog is shown before the post and closed in onFinished.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 拍照或从相册选择图片（isCROP 时先裁剪），按 what 上传给 uid：1 头像，2 执业证书一，3 执业证书二，4 胸牌。
 * 返回 RESULT_OK 和 photoUrl（服务器保存的文件名，失败时为 ""）。
 */
public class SelectPicPopupWindow_Upload extends SelectPicPopupWindow_NoUpload {
    /** 各 what 对应的接口和字段，下标即 what */
    private static final String[] INTERFACES = {null, "upload_avatar", "upload_license1", "upload_license2", "upload_ecard"};
    /**
     * Index 0 of both arrays is null, so what must be 1 to 4. The field name is both the multipart
     * part name and the key read back from the reply.
     */
    private static final String[] FIELDS = {null, "picture", "license1", "license2", "ecard"};

    int what;
    int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means 1, the avatar upload.
        what = getIntent().getIntExtra("what", 1);
        uid = getIntent().getIntExtra("uid", 0);
    }

    /**
     * 上传图片，结果以 photoUrl 返回
     */
    @Override
    protected void picked(File file) {
        // A null file returns an empty photoUrl without sending any request.
        if (file == null) {
            back("photoUrl", "");
            return;
        }
        final String field = FIELDS[what];
        final ProgressDialog pd = activitutils.getProgressDialog(this);
        pd.setMessage("上传中...");
        pd.show();
        RequestParams params = new RequestParams(constant.INTERFACEURL + INTERFACES[what]);
        params.setMultipart(true);
        params.addBodyParameter("uid", "" + uid);
        params.addBodyParameter(field, file, "image/jpeg");
        // The post is asynchronous; picked returns at once and the result arrives in the callbacks
        // below.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String state = JsonExplainUtils.josnstate(result);
                // On a "true" state the name comes from the object under "true", using the same
                // field that was uploaded; e.g. what 2 reads true.license1.
                if (state.equals("true")) {
                    String name = JSON.parseObject(result).getJSONObject("true").getString(field);
                    back("photoUrl", name == null ? "" : name);
                } else {
                    // Only an "error" state shows the server's message; any other state returns an
                    // empty name with no toast.
                    if (state.equals("error")) {
                        activitutils.MyToast(x.app(), JsonExplainUtils.JsonErrorMsg(result), false);
                    }
                    back("photoUrl", "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                back("photoUrl", "");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                back("photoUrl", "");
            }

            @Override
            public void onFinished() {
                // Runs after whichever of success, error or cancel ran, so the dialog is closed in
                // each case.
                pd.dismiss();
            }
        });
    }
}
