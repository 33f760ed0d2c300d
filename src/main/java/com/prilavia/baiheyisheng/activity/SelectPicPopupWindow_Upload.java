package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择图片（isCROP 时先裁剪），按 what 上传给 uid：1 头像，2 执业证书一，3 执业证书二，4 胸牌。
 * 返回 RESULT_OK 和 photoUrl（服务器保存的文件名，失败时为 ""）。
 */
public class SelectPicPopupWindow_Upload extends BaseActivity implements View.OnClickListener {
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    private static final int CROP_PHOTO = 3;
    /** 各 what 对应的接口和字段，下标即 what */
    private static final String[] INTERFACES = {null, "upload_avatar", "upload_license1", "upload_license2", "upload_ecard"};
    private static final String[] FIELDS = {null, "picture", "license1", "license2", "ecard"};

    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    boolean isCROP;
    int what;
    int uid;
    /** 拍照或选出的原图 */
    private File photoFile;
    /** 裁剪结果 */
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_selectpic_upload);
        isCROP = getIntent().getBooleanExtra("isCROP", false);
        what = getIntent().getIntExtra("what", 1);
        uid = getIntent().getIntExtra("uid", 0);
        btn_take_photo = (Button) findViewById(R.id.selectpic_btn_take_photo);
        btn_pick_photo = (Button) findViewById(R.id.selectpic_btn_pick_photo);
        btn_cancel = (Button) findViewById(R.id.selectpic_btn_cancel);
        btn_take_photo.setOnClickListener(this);
        btn_pick_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectpic_btn_take_photo:
                photoFile = newFile("photo");
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photoFile));
                takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(takeIntent, TAKE_PHOTO);
                } catch (ActivityNotFoundException e) {
                    activitutils.MyToast(this, "没有可用的相机", false);
                }
                break;
            case R.id.selectpic_btn_pick_photo:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                try {
                    startActivityForResult(pickIntent, PICK_PHOTO);
                } catch (ActivityNotFoundException e) {
                    Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getIntent.setType("image/*");
                    startActivityForResult(getIntent, PICK_PHOTO);
                }
                break;
            case R.id.selectpic_btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CROP_PHOTO) {
            // 裁剪程序没有给出可用的图片时，用原图
            if (resultCode == RESULT_OK && cropFile != null && cropFile.length() > 0) {
                upload(cropFile);
            } else {
                upload(photoFile);
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_PHOTO) {
            if (data == null || data.getData() == null) {
                back("");
                return;
            }
            photoFile = newFile("pick");
            if (!copy(data.getData(), photoFile)) {
                back("");
                return;
            }
        } else if (requestCode != TAKE_PHOTO) {
            return;
        }
        if (photoFile == null || photoFile.length() == 0) {
            back("");
            return;
        }
        if (isCROP) {
            startCrop(photoFile);
        } else {
            upload(photoFile);
        }
    }

    private void startCrop(File source) {
        cropFile = newFile("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, CROP_PHOTO);
        } catch (ActivityNotFoundException e) {
            upload(source);
        }
    }

    /**
     * 上传图片，结果以 photoUrl 返回
     */
    private void upload(File file) {
        if (what < 1 || what >= INTERFACES.length || file == null || file.length() == 0) {
            back("");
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
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String state = JsonExplainUtils.josnstate(result);
                if (state.equals("true")) {
                    String name = JSON.parseObject(result).getJSONObject("true").getString(field);
                    back(name == null ? "" : name);
                } else {
                    if (state.equals("error")) {
                        activitutils.MyToast(x.app(), JsonExplainUtils.JsonErrorMsg(result), false);
                    }
                    back("");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                back("");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                back("");
            }

            @Override
            public void onFinished() {
                pd.dismiss();
            }
        });
    }

    private void back(String photoUrl) {
        Intent intent = new Intent();
        intent.putExtra("photoUrl", photoUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    private File newFile(String prefix) {
        File dir = new File(getCacheDir(), "photo");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    private boolean copy(Uri uri, File to) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return to.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
