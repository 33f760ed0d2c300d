/*
 * Lets the user take a photo or pick one, optionally crops it, and reports the result as a local
 * file path. Camera and crop output go to files in the cache's photo folder, shared through a
 * FileProvider; a picked image is copied there first. onActivityResult joins the flows: crop
 * results fall back to the uncropped photo, and an empty or missing image reports an empty path. A
 * cancelled camera or picker returns without finishing; every other outcome goes through picked()
 * and back(). photoFile must still hold its value when the result arrives.
 */
package com.prilavia.baiheyisheng.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.utils.activitutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择图片（isCROP 时先裁剪），不上传：返回 RESULT_OK 和 file_photo（本地图片路径，失败时为 ""）。
 */
public class SelectPicPopupWindow_NoUpload extends BaseActivity implements View.OnClickListener {
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    /**
     * CROP_PHOTO is checked before resultCode, so a cancelled crop still returns the original
     * photo.
     */
    private static final int CROP_PHOTO = 3;

    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    /**
     * Taken from the isCROP extra; false when the extra is absent.
     */
    boolean isCROP;
    /** 拍照或选出的原图 */
    private File photoFile;
    /** 裁剪结果 */
    private File cropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_pic_noupload);
        isCROP = getIntent().getBooleanExtra("isCROP", false);
        btn_take_photo = (Button) findViewById(R.id.nupic_btn_take);
        btn_pick_photo = (Button) findViewById(R.id.nupic_btn_pick);
        btn_cancel = (Button) findViewById(R.id.nupic_btn_cancel);
        btn_take_photo.setOnClickListener(this);
        btn_pick_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nupic_btn_take:
                // A new file each time, named by the current millis, so an earlier photo is not
                // overwritten.
                photoFile = newFile("photo");
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes straight into photoFile; the result is read from that file,
                // not from the returned intent.
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photoFile));
                // Grants the camera app access to the FileProvider uri.
                takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(takeIntent, TAKE_PHOTO);
                } catch (ActivityNotFoundException e) {
                    // With no camera app the screen stays open and shows a toast.
                    activitutils.MyToast(this, "没有可用的相机", false);
                }
                break;
            case R.id.nupic_btn_pick:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(pickIntent, PICK_PHOTO);
                } catch (ActivityNotFoundException e) {
                    // Used when no app handles ACTION_PICK for images.
                    Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getIntent.setType("image/*");
                    startActivityForResult(getIntent, PICK_PHOTO);
                }
                break;
            case R.id.nupic_btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled first, whatever the resultCode, so a cancelled or failed crop still returns the
        // photo.
        if (requestCode == CROP_PHOTO) {
            // 裁剪程序没有给出可用的图片时，用原图
            if (resultCode == RESULT_OK && cropFile != null && cropFile.length() > 0) {
                picked(cropFile);
            } else {
                picked(photoFile);
            }
            return;
        }
        // A cancelled camera or picker sets no result and keeps this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_PHOTO) {
            // A result without a uri reports an empty path.
            if (data == null || data.getData() == null) {
                picked(null);
                return;
            }
            // The picked content is copied into the cache, so cropping and the caller work on a
            // local file.
            photoFile = newFile("pick");
            if (!copy(data.getData(), photoFile)) {
                picked(null);
                return;
            }
        } else if (requestCode != TAKE_PHOTO) {
            return;
        }
        // A zero-length file means the camera wrote nothing; this also catches a photoFile that is
        // null when the result arrives.
        if (photoFile == null || photoFile.length() == 0) {
            picked(null);
            return;
        }
        // Both branches end in picked unless the crop activity launches.
        if (isCROP) {
            startCrop(photoFile);
        } else {
            picked(photoFile);
        }
    }

    private void startCrop(File source) {
        // Crop output goes to a new file; its length decides in onActivityResult whether it is
        // used.
        cropFile = newFile("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(source), "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect and 300 by 300 output, with return-data false so the image is written to
        // cropFile rather than returned in the intent.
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
            // With no crop app the uncropped source is returned.
            picked(source);
        }
    }

    /**
     * 得到图片后（失败时 file 为 null）：返回本地路径
     */
    protected void picked(File file) {
        // Failure also sets RESULT_OK, so callers tell success from failure only by an empty path.
        back("file_photo", file == null ? "" : file.getPath());
    }

    /**
     * Returns a single extra and closes the screen.
     */
    protected void back(String key, String value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        setResult(RESULT_OK, intent);
        finish();
    }

    private File newFile(String prefix) {
        // Under the app cache; the result of mkdirs is not checked, and an existing folder is
        // fine.
        File dir = new File(getCacheDir(), "photo");
        dir.mkdirs();
        // Example: prefix "crop" at millis 123 gives crop123.jpg in that folder.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private Uri uriOf(File file) {
        // The authority is the package name plus ".fileprovider"; the file has to lie in a path
        // the provider exposes, or getUriForFile throws.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    private boolean copy(Uri uri, File to) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream; a zero-byte read also ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            // An empty copy counts as failure.
            return to.length() > 0;
        } catch (Exception e) {
            // A null stream or any I/O error ends here, and the method returns false.
            e.printStackTrace();
            return false;
        }
    }
}
