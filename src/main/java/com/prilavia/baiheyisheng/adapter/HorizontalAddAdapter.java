/*
 * Shows the photos chosen for a new case as a row of thumbnails followed by one add cell, which is
 * hidden once nine photos are shown. Tapping the add cell builds a GalleryFinal configuration
 * seeded with the current photos and opens an ActionSheet offering the camera or the album.
 * Results reach mOnHanlderResultCallback, which shows a progress dialog and writes a compressed
 * copy of each image on a worker thread. The worker posts the list to mHandler, which replaces the
 * adapter's list for album results, appends for camera results, and dismisses the dialog. Each
 * thumbnail can be removed with its delete button or enlarged in a ViewPhotoDialog.
 */
package com.prilavia.baiheyisheng.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.utils.BitmapUtils;
import com.prilavia.baiheyisheng.utils.CommonUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.XUtilsImageLoader;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;
import com.baoyz.actionsheet.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class HorizontalAddAdapter extends BaseAdapter {
    private Context mContext;//上下文
    private List<PhotoInfo> mPhotoList;//选中的图片
    private LayoutInflater mInflater;
    /**
     * Shown while picked images are being compressed; mHandler dismisses it once they are in the
     * list.
     */
    private ProgressDialog pd;
    private int selectIndex = -1;
    /**
     * Passed to ActionSheet.createBuilder to show the camera or album chooser.
     */
    private FragmentManager fragmentManager;

    public HorizontalAddAdapter(FragmentManager fragmentManager, Context context, List<PhotoInfo> photoList) {
        pd = activitutils.getProgressDialog(context);
        this.fragmentManager = fragmentManager;
        this.mContext = context;
        mPhotoList = photoList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list by reference and redraws. Album results arrive here, since the album was
     * opened with the current photos already selected through setSelected.
     */
    public void updateData(List<PhotoInfo> clist) {
        this.mPhotoList = clist;
        notifyDataSetChanged();
    }

    public void addData(List<PhotoInfo> clist) {
       // A null list (as getCount allows) starts empty, so a camera shot is still appended.
       if (mPhotoList == null) mPhotoList = new ArrayList<>();
       mPhotoList.addAll(clist);
        notifyDataSetChanged();
    }

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    /**
     * Collects each photo's path in list order. After a pick, these are the compressed copies
     * written by the result callback when an SD card was present.
     */
    public List<String> getPathList() {
        List<String> slist = new ArrayList<>();
        for (PhotoInfo p : mPhotoList) {
            slist.add(p.getPhotoPath());
        }
        return slist;
    }
    public List<PhotoInfo> getList() {
        return mPhotoList;
    }

    @Override
    public int getCount() {
        // Adds one extra cell for the add button; with a null list, only that cell is shown. For
        // example, three photos give a count of 4: positions 0 to 2 are thumbnails and 3 is the
        // add cell.
        return mPhotoList == null ? 1 : mPhotoList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions below the list size are thumbnails; the position equal to the size, or 0 with
        // a null list, is the add cell.
        if (mPhotoList != null && position < mPhotoList.size()) {
            ViewHolder holder = new ViewHolder();
            // Cells are inflated fresh on every call, so a recycled convertView is never reused
            // and each cell's listeners capture the position it has now.
            convertView = mInflater.inflate(R.layout.item_newcase_show, null);
            holder.item_newcase_ImageView = (ImageView) convertView
                    .findViewById(R.id.item_newcase_ImageView);
            holder.sc_ib_delpic = (ImageView) convertView.findViewById(R.id.sc_ib_delpic);
            if (position == selectIndex) {
                convertView.setSelected(true);
            } else {
                convertView.setSelected(false);
            }

            x.image().bind(holder.item_newcase_ImageView, mPhotoList.get(position).getPhotoPath(), SystemUtils.getImageOptionsBuffer());

            holder.sc_ib_delpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this cell was built.
                    // notifyDataSetChanged rebuilds every cell, so the remaining listeners get
                    // their new positions.
                    mPhotoList.remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.item_newcase_ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ViewPhotoDialog(mContext, mPhotoList.get(position).getPhotoPath()).show();
                }
            });
        } else {
            convertView = mInflater.inflate(R.layout.item_newcase_add, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_newcase_add);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The configuration is rebuilt and GalleryFinal re-initialised on every tap,
                    // so the selection passed through setSelected matches the list at that moment.
                    // The album allows up to nine picks.
                    ThemeConfig themeConfig = ThemeConfig.DARK;
                    FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                    ImageLoader imageLoader = new XUtilsImageLoader();
                    functionConfigBuilder.setMutiSelectMaxSize(9);
                    functionConfigBuilder.setSelected(mPhotoList);
                    final FunctionConfig functionConfig = functionConfigBuilder.build();
                    CoreConfig coreConfig = new CoreConfig.Builder(mContext, imageLoader, themeConfig)
                            .setDebug(false)
                            .setEditPhotoCacheFolder(new File("/sdcard/PrilaViaYiSheng_Temp/"))
                            .setFunctionConfig(functionConfig)
                            .setNoAnimcation(true)
                            .setTakePhotoFolder(new File("/sdcard/DCIM/Camera"))
                            .build();
                    GalleryFinal.init(coreConfig);
                    ActionSheet.createBuilder(mContext, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("拍照", "打开相册")
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    // Index 0 is the first other button, the camera, and 1 is the
                                    // album. Both report to the same callback and are told apart
                                    // by request code.
                                    switch (index) {
                                        case 0:
                                            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, functionConfig, mOnHanlderResultCallback);
                                            break;
                                        case 1:
                                            GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
                                            break;

                                    }
                                }

                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                }

                            }).show();
                }
            });
            convertView.setTag(imageView);
            // The add cell sits at position size, so it reaches position 9 only when nine photos
            // are shown, and it is then hidden. For example, nine photos give a count of 10 with
            // an empty tenth cell.
            if (position == 9) {
                imageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * These request codes travel through the callback into msg.arg1, where they decide whether
     * mHandler replaces the list or appends to it.
     */
    private final int REQUEST_CODE_CAMERA = 1000;
    private final int REQUEST_CODE_GALLERY = 1001;

    /**
     * Created without an explicit Looper while the adapter is constructed, so it runs on that
     * thread, which must have a Looper. It carries the worker thread's results back to the adapter
     * and the dialog. Only what 1 is handled, and returning false leaves the message unconsumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == REQUEST_CODE_GALLERY) {
                    updateData((List<PhotoInfo>) msg.obj);
                } else if (msg.arg1 == REQUEST_CODE_CAMERA) {
                    addData((List<PhotoInfo>) msg.obj);
                }
                pd.dismiss();
            }
            return false;
        }
    });
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(final int reqeustCode, final List<PhotoInfo> resultList) {
            // A null result does nothing; the dialog is not shown then, so nothing needs
            // dismissing.
            if (resultList != null) {
                pd.setMessage("加载图片中...");
                pd.setCancelable(false);
                pd.show();
                // Compression runs off the calling thread. The list reaches the adapter only
                // through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < resultList.size(); i++) {
                            // Without an SD card, a photo keeps its original path. The millisecond
                            // time plus the index i keeps names distinct when several images are
                            // written in the same millisecond, for example IMG<time>_0.png and
                            // IMG<time>_1.png.
                            if (CommonUtils.isExitsSdcard()) {
                                String newPath = constant.SD_CARD_SAVEPATH + "IMG" + System.currentTimeMillis() + "_" + i + ".png";
                                BitmapUtils.compressImage(resultList.get(i).getPhotoPath(), newPath, true, 512 * 1024, 0, 0);
                                // The PhotoInfo is edited in place, so the list posted below
                                // points at the compressed copies.
                                resultList.get(i).setPhotoPath(newPath);
                            }
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = reqeustCode;
                        msg.obj = resultList;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A failure only shows the library's message; the list and the dialog are left as they
            // were.
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Holds the thumbnail and its delete button for one cell; like the cells themselves, it is not
     * kept after getView.
     */
    private static class ViewHolder {
        private ImageView item_newcase_ImageView, sc_ib_delpic;
    }

}
