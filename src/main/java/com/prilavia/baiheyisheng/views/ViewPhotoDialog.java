/*
 * Builds a full-screen dialog that shows one image from a URL in a zoomable PhotoView, and a tap
 * on the photo closes it. The constructor does all the work in order: it sets the layout, sizes
 * the window, creates the photo view, starts the xUtils image load and adds the view to the
 * container.
 */
package com.prilavia.baiheyisheng.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.baiheyisheng.R;
import com.meiqia.meiqiasdk.util.MQUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPhotoDialog extends Dialog {
	private LinearLayout view_photo_ll;
	private PhotoView mPhotoIv;
	
	
	private ImageOptions imageOptions;
	

	public ViewPhotoDialog(Context context, String picUrl) {
		super(context, R.style.MQDialog);
		setContentView(R.layout.dialog_viewphoto);
		// The placeholder and the loaded image are both fit-centred, so the loading drawable and
		// the photo sit in the same place.
		imageOptions = new ImageOptions.Builder()
	     .setPlaceholderScaleType(ImageView.ScaleType.FIT_CENTER)
	     .setLoadingDrawableId(R.mipmap.comment_img_loading)
	     .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
	     .setFailureDrawableId(R.mipmap.icon)
	     .build();
		// The window height is the screen height minus the status bar height, so the dialog fills
		// the space below the status bar.
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, MQUtils.getScreenHeight(context) - MQUtils.getStatusBarHeight(context));
		view_photo_ll=(LinearLayout) findViewById(R.id.view_photo_ll);
		mPhotoIv=new PhotoView(context);
		mPhotoIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mPhotoIv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) { 
				dismiss();
			}
		});
		
		// The xUtils bind loads the image asynchronously, showing the loading drawable first and
		// then either the image or the failure drawable.
		x.image().bind(mPhotoIv, picUrl, imageOptions);
		view_photo_ll.addView(mPhotoIv);

	}
}
