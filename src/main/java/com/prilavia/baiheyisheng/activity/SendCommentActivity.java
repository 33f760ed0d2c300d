/*
 * Composes a text post with an optional picture and an anonymity switch, and uploads it as a
 * multipart request. initView wires the top bar's send button and the picture buttons, and turns
 * anonymity on by default; event caps the text at sc_content_size characters and builds the image
 * options for the preview. Picking a picture goes through SelectPicPopupWindow_NoUpload with
 * request code 20, and onActivityResult stores the returned path in imgPath and shows the preview
 * and the delete button. Sending reads the text, the switch and imgPath and calls sendNewComment,
 * which on a "true" reply returns the server's count to the caller with RESULT_OK.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @类名 SendCommentActivity.java
 * @描述 发表新的吐槽
 */

public class SendCommentActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	@ViewInject(R.id.sc_et_content)
	private EditText sc_et_content;
	@ViewInject(R.id.sc_tv_content_size)
	private TextView sc_tv_content_size;
	@ViewInject(R.id.sc_btn_addpic)
	private RelativeLayout sc_btn_addpic;
	@ViewInject(R.id.sc_iv_showpic)
	private ImageView sc_iv_showpic;
	@ViewInject(R.id.sc_ib_delpic)
	private ImageButton sc_ib_delpic;
	@ViewInject(R.id.sc_switch_isanonymous)
	private Switch sc_switch_isanonymous;
	/**
	 * Maximum text length, also shown as the right-hand side of the counter.
	 */
	private int sc_content_size = 150;

	private int uid;
	ImageOptions imageOptions;


	/**
	 * Path of the picked picture. The delete button sets it to null, and it becomes an upload only
	 * when the file exists.
	 */
	private String imgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendcomment);
		ViewInjectUtils.inject(this);
		uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
		initView();
		event();
	}


	private void event() {
		sc_et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int count,
									  int after) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
										  int count) {
				// Keeps the text seen just before the edit; afterTextChanged checks its length
				// against the limit.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter updates on every change, so 12 characters show "12/150".
				sc_tv_content_size.setText(s.length()+"/"+sc_content_size);
				// 光标的位置
				selectionStart = sc_et_content.getSelectionStart();
				selectionEnd = sc_et_content.getSelectionEnd();
				// When an insertion pushes the length past 150, the character just before the
				// caret is removed and the caret is restored, so typing a 151st character has no
				// lasting effect.
				if (temp.length() > sc_content_size) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					sc_et_content.setText(s);
					sc_et_content.setSelection(tempSelection);
				}
			}
		});
		imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)// 图片缩放模式
				.setFailureDrawableId(R.mipmap.ic_launcher).build();
	}

	private void initView() {
		topBar.setTitle("发医聊");
		topBar.getTitleleft_back().setOnClickListener(this);
		topBar.getComment_sendBtn().setVisibility(View.VISIBLE);
		topBar.getComment_sendBtn().setOnClickListener(this);
		sc_btn_addpic.setOnClickListener(this);
		sc_iv_showpic.setOnClickListener(this);
		sc_ib_delpic.setOnClickListener(this);
		sc_switch_isanonymous.setChecked(true);
	}

	/******************************** 上传图片操作 ********************************/

	// 调用相机或者相册
	private void callCameraOrGallery(Context context) {
		Intent intent = new Intent(context, SelectPicPopupWindow_NoUpload.class);
		intent.putExtra("isCROP", false);// 不进行裁剪
		// Request code 20 must match the case in onActivityResult, or the picked path is ignored.
		startActivityForResult(intent, 20);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_back_btn:
			finish();
			break;
		case R.id.btn_comment_send:
			if (sc_et_content.getText().toString().trim().length() > 0) {
				int is_niming = 0;
				// The switch starts checked in initView, so posts go out with is_niming 1 unless
				// the user turns it off.
				if (sc_switch_isanonymous.isChecked()) {
					is_niming = 1;
				}
				String content = sc_et_content.getText().toString().trim();
				File file = null;
				// A null path, as left by delete, sends no file. A non-null path is wrapped here,
				// and sendNewComment checks that the file exists before attaching it.
				if (imgPath != null) {
					file = new File(imgPath);
				}
				// 发表评论的网络操作
				sendNewComment(uid, content, file, is_niming);
			} else {
				activitutils.MyToast(this, "请写点什么再吐槽...", false);
			}
			break;
		case R.id.sc_btn_addpic:
			callCameraOrGallery(this);
			break;
		case R.id.sc_iv_showpic:
			new ViewPhotoDialog(this, imgPath).show();
			break;
		case R.id.sc_ib_delpic:
			sc_ib_delpic.setVisibility(View.GONE);
			sc_iv_showpic.setVisibility(View.GONE);
			// Clearing the path, not just hiding the views, is what keeps the picture out of the
			// next send.
			imgPath = null;
			break;
		default:
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the current picture as it is.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 20:
				try {
					// Resetting first means a result with no "file_photo" extra leaves no old path
					// behind. Any exception, such as a missing data intent, is caught and only
					// logged.
					imgPath = null;
					imgPath = data.getStringExtra("file_photo");
					if (imgPath != null) {
						// 显示被选中的图片，并且显示删除按钮
						sc_iv_showpic.setVisibility(View.VISIBLE);
						sc_ib_delpic.setVisibility(View.VISIBLE);
						sc_iv_showpic
								.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// xUtils loads the local file into the preview with center-crop, showing
						// the launcher icon if loading fails.
						x.image().bind(sc_iv_showpic, imgPath,
								imageOptions);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	}

	// 发送新的吐槽到医生端
	public void sendNewComment(int uid, String content, File image,
			int is_niming) {
		if (HttpUtils.hasActiveNet(this)) {
			final ProgressDialog pd = activitutils
					.getProgressDialog(this);
			pd.setMessage("发送中...请等待...");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL
					+ "add_tocao");
			params.addBodyParameter("uid", uid + "");
			params.addBodyParameter("content", content);
			// Multipart is set so the optional image can travel as a file part alongside the text
			// fields.
			params.setMultipart(true);
			if (image != null && image.exists()) {
				params.addBodyParameter("image", image);
			}
			params.addBodyParameter("is_niming", is_niming + "");
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String state = JsonExplainUtils.josnstate(result);
					// Success here is signalled by the state "true", and the count is read from
					// the same "true" key of the reply.
					if (state.equals("true")) {
						// 医生端返回吐槽码，保存
						int tocaoCount = JSONObject.parseObject(
								result).getInteger("true");
						Intent intent = new Intent();
						intent.putExtra("tocaoCount", tocaoCount);
						// The dialog is dismissed here before finish; onFinished also dismisses it
						// after every outcome, including error and cancel.
						pd.dismiss();
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else if (state.equals("error")) {
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(SendCommentActivity.this, msg,
								false);
					} else if (state.equals("jsonerror")) {
						activitutils.MyToast(SendCommentActivity.this,
								"json解析失败", false);
					} else {
						activitutils.MyToast(SendCommentActivity.this,
								"网络异常", false);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(SendCommentActivity.this, "取消加载数据",
							false);
				}

				@Override
				public void onFinished() {
					pd.dismiss();
				}
			});

		} else {
			activitutils.MyToast(this, "当前网络不可用...", false);
		}
	}
}
