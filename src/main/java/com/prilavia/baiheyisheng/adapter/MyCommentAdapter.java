/*
 * Shows a user's own comments in a list, one row per commentBean, and lets the user vote on a row,
 * view its image, open its details or delete it. getView chooses an anonymous or real-name row
 * layout from the bean's flags, fills it, and wires click handlers that call HttpUtils, open
 * dialogs or start DetailCommentActivity. Deleting goes from ShowDeleteDialog to deleteComment,
 * which sends a request and, on an "ok" state, fades the row out before removing the bean from the
 * shared list. When the last bean is removed, the list view is hidden and the layout passed in
 * beside it is shown.
 */
package com.prilavia.baiheyisheng.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.commentBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.DetailCommentActivity;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.SystemUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.CircleImg;
import com.prilavia.baiheyisheng.views.ViewPhotoDialog;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyCommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Backing list shared with getClist and setClist; deleteComment removes beans from whichever
	 * list is current at that moment.
	 */
	private List<commentBean> clist;
	private ImageOptions imageAvatarOptions;
	private ImageOptions imageListOptions;
	/**
	 * Shown in place of hiscomment_lv once a delete leaves the list empty.
	 */
	private RelativeLayout relativeLayout;
	private ListView hiscomment_lv;

	public MyCommentAdapter(Context context, List<commentBean> clist,
			RelativeLayout relativeLayout, ListView hiscomment_lv) {
		this.context = context;
		this.hiscomment_lv = hiscomment_lv;
		this.relativeLayout = relativeLayout;
		inflater = LayoutInflater.from(context);
		this.clist = clist;
		// Avatar options: a 120dp square, center-cropped with 5dp corners, falling back to the
		// launcher icon when loading fails.
		this.imageAvatarOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
				.setRadius(DensityUtil.dip2px(5)).setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setFailureDrawableId(R.mipmap.ic_launcher).build();
		this.imageListOptions = SystemUtils.getCommentListImgOptions();
	}

	public List<commentBean> getClist() {
		return clist;
	}

	/**
	 * Only swaps the reference; the list view redraws only after notifyDataSetChanged is called.
	 */
	public void setClist(List<commentBean> clist) {
		this.clist = clist;
	}

	@Override
	public int getCount() {
		return clist.size();
	}

	@Override
	public Object getItem(int position) {
		return clist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view and holder are built on every call, and the holder is never stored on the
		// view.
		final commentBean cb = clist.get(position);
		final ViewHolder viewHolder = new ViewHolder();
		boolean is_ding = false;// 是否顶
		boolean is_cai = false;// 是否踩
		boolean is_niming = false;// 是否匿名

		// is_dig code 1 marks the row as upvoted and 2 as downvoted; 0 or any other value leaves
		// both flags false.
		if (cb.getIs_dig() == 2) {
			is_cai = true;
			is_ding = false;
		} else if (cb.getIs_dig() == 1) {
			is_ding = true;
			is_cai = false;
		} else if (cb.getIs_dig() == 0) {
			is_cai = false;
			is_ding = false;
		}
		// Only 1 marks the comment anonymous; 0 or any other value keeps the real-name layout.
		if (cb.getIs_niming() == 0) {
			is_niming = false;
		} else if (cb.getIs_niming() == 1) {
			is_niming = true;
		}
		View view = SelectConvertView(is_niming);
		// The row's tag holds the comment text, not the holder.
		view.setTag(cb.getContent());
		viewHolder.mycomment_item_delete = (Button) view
				.findViewById(R.id.mycomment_item_delete);
		viewHolder.comment_item_rl = (RelativeLayout) view
				.findViewById(R.id.comment_item_rl);
		viewHolder.comment_item_content = (TextView) view
				.findViewById(R.id.comment_item_content);
		viewHolder.comment_item_img = (ImageView) view
				.findViewById(R.id.comment_item_img);
		viewHolder.comment_item_time = (TextView) view
				.findViewById(R.id.comment_item_time);
		viewHolder.comment_item_name = (TextView) view
				.findViewById(R.id.comment_item_name);
		viewHolder.comment_item_avatar = (CircleImg) view
				.findViewById(R.id.comment_item_avatar);
		viewHolder.comment_item_zan = (Button) view
				.findViewById(R.id.comment_item_zan);
		viewHolder.comment_item_cai = (Button) view
				.findViewById(R.id.comment_item_cai);
		viewHolder.comment_item_talk = (Button) view
				.findViewById(R.id.comment_item_talk);

		// These three views exist only in the real-name layout; in the anonymous case they stay
		// null and are touched only under the same guard below.
		if (!is_niming) {
			viewHolder.comment_item_hospital = (TextView) view
					.findViewById(R.id.comment_item_hospital);
			viewHolder.comment_item_department = (TextView) view
					.findViewById(R.id.comment_item_department);
			viewHolder.comment_item_position = (TextView) view
					.findViewById(R.id.comment_item_position);
		}

		// Highlights the thumb that matches is_dig, e.g. is_dig 1 gives the zan button its active
		// icon and colour and the cai button its inactive ones.
		setButtonDing_Cai(viewHolder.comment_item_zan, is_ding,
				R.mipmap.cutao_zan_l, R.mipmap.tucao_zan_m);
		setButtonDing_Cai(viewHolder.comment_item_cai, is_cai,
				R.mipmap.tucao_cai_l, R.mipmap.tucao_cai_m);

		viewHolder.comment_item_name.setText(cb.getTocao_name());
		viewHolder.comment_item_time.setText(cb.getCtime());
		viewHolder.comment_item_content.setText(cb.getContent());
		// The image view is made visible only for a non-null image path; its URL is
		// constant.Realpic followed by that path.
		if (cb.getImage() != null) {
			viewHolder.comment_item_img.setVisibility(View.VISIBLE);
			x.image().bind(viewHolder.comment_item_img,
					constant.Realpic + cb.getImage(), imageListOptions);
		}
		// Concatenating with an empty string passes the counts as text.
		viewHolder.comment_item_zan.setText("" + cb.getDing());
		viewHolder.comment_item_cai.setText("" + cb.getCai());
		viewHolder.comment_item_talk.setText("" + cb.getComment());

		// The anonymous avatar asset is bound first; for real-name rows it is then rebound to the
		// doctor's picture under constant.bigpic.
		x.image().bind(viewHolder.comment_item_avatar,
				"assets://tucao_anonymous.png", imageAvatarOptions);

		if (!is_niming) {
			viewHolder.comment_item_hospital.setText(cb.getDoctor_info()
					.getHospital());
			viewHolder.comment_item_department.setText(cb.getDoctor_info()
					.getKeshi());
			viewHolder.comment_item_position.setText(cb.getDoctor_info()
					.getZhicheng());
			x.image().bind(viewHolder.comment_item_avatar,
					constant.bigpic + cb.getDoctor_info().getPicture(),
					imageAvatarOptions);
		}

		viewHolder.comment_item_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 1 here and 2 for the cai button match the is_dig values read above; the
				// button and both icon ids go along with it.
				HttpUtils.setDingOrCai(context, cb.getUid(), cb.getId(), 1,
						viewHolder.comment_item_zan, R.mipmap.cutao_zan_l,
						R.mipmap.tucao_zan_m);
			}
		});

		viewHolder.comment_item_cai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpUtils.setDingOrCai(context, cb.getUid(), cb.getId(), 2,
						viewHolder.comment_item_cai, R.mipmap.tucao_cai_l,
						R.mipmap.tucao_cai_m);
			}
		});

		viewHolder.comment_item_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the same URL that was bound into the list image.
				new ViewPhotoDialog(context, constant.Realpic + cb.getImage())
						.show();
			}
		});

		viewHolder.comment_item_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DetailCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", cb.getId());
				intent.putExtras(bundle);
				// Needed because the context may not be an Activity, and starting an activity from
				// any other context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// The row view is captured so that a successful delete can animate that same row.
		final View finalConvertView = view;
		viewHolder.mycomment_item_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDeleteDialog(finalConvertView, cb);
			}
		});
		return view;
	}

	/**
	 * Inflates with no parent and without attaching; the caller returns the view to the list,
	 * which adds it.
	 */
	private View SelectConvertView(boolean isNiming) {
		View convertView;
		if (isNiming) {
			convertView = inflater.inflate(R.layout.item_mycomment_anonymous,
					null, false);
		} else {
			convertView = inflater.inflate(R.layout.item_mycomment_realname,
					null, false);
		}
		return convertView;
	}

	/**
	 * When is is true, the button gets the highlight colour and the lid icon; otherwise it gets
	 * the muted colour and the mid icon.
	 */
	private void setButtonDing_Cai(Button button, boolean is, int lid, int mid) {
		if (is) {
			button.setTextColor(context.getResources().getColor(
					R.color.comment_zan_l_color));
			Drawable drawable = context.getResources().getDrawable(lid);
			// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
			// own minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			button.setCompoundDrawables(drawable, null, null, null);
		} else {
			button.setTextColor(context.getResources().getColor(
					R.color.comment_zan_m_color));
			Drawable drawable = context.getResources().getDrawable(mid);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			button.setCompoundDrawables(drawable, null, null, null);
		}
	}

	private void deleteCell(View v, commentBean cbean) {

	}

	public void deleteComment(final View v, final commentBean cbean) {
		// With no network, only a toast is shown and no request or progress dialog is created.
		if (HttpUtils.hasActiveNet(context)) {
			final ProgressDialog pd = activitutils.getProgressDialog(context);
			pd.setMessage("请稍等...");
			pd.show();
			// Calls the del_tocao endpoint with the comment id as a string.
			RequestParams params = new RequestParams(constant.INTERFACEURL
					+ "del_tocao");
			params.addBodyParameter("id", cbean.getId() + "");
			x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					// The result is sorted by a state string: "ok" removes the row, "error" shows
					// the server message, "jsonerror" reports a parse failure, and anything else
					// reports a network problem.
					String state = JsonExplainUtils.josnstate(result);
					if (state.equals("ok")) {
						Animation.AnimationListener al = new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								// The bean leaves the list only after the fade finishes, so the
								// adapter refreshes once the row has faded.
								getClist().remove(cbean);
								notifyDataSetChanged();
								// If this was the last comment, the list is swapped for the
								// empty-state layout passed into the constructor.
								if (getCount() == 0) {
									hiscomment_lv.setVisibility(View.GONE);
									relativeLayout.setVisibility(View.VISIBLE);
								}
							}
						};
						// Fades the captured row out with R.anim.fade_out.
						Animation animation = AnimationUtils.loadAnimation(
								context, R.anim.fade_out);
						v.startAnimation(animation);
						v.setVisibility(View.GONE);
						animation.setAnimationListener(al);
					} else if (state.equals("error")) {
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					} else if (state.equals("jsonerror")) {
						activitutils
								.MyToast(x.app(), "json解析失败", false);
					} else {
						activitutils.MyToast(x.app(), "网络异常", false);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Shows the exception's message in a long toast.
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils
							.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onFinished() {
					// Closes the progress dialog once the request has ended.
					pd.dismiss();
				}
			});
		} else {
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}

	private void ShowDeleteDialog(final View v, final commentBean cbean) {
		// A single listener serves both buttons: positive starts the delete, and negative just
		// lets the dialog close.
		DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteComment(v, cbean);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定要删除此条吐槽?");
		builder.setPositiveButton("确认", dialogOnclicListener);
		builder.setNegativeButton("取消", dialogOnclicListener);
		builder.create().show();
	}

	/**
	 * Holds one row's views; hospital, department and position stay null for anonymous rows.
	 */
	static class ViewHolder {
		private Button mycomment_item_delete;// 删除
		private RelativeLayout comment_item_rl;// 布局
		private TextView comment_item_content;// 内容
		private ImageView comment_item_img;// 图片
		private TextView comment_item_time;// 时间
		private TextView comment_item_name;// 姓名
		private TextView comment_item_hospital;// 医院
		private TextView comment_item_department;// 科室
		private TextView comment_item_position;// 职称
		private CircleImg comment_item_avatar;// 头像

		private Button comment_item_zan;// 赞
		private Button comment_item_cai;// 踩
		private Button comment_item_talk;// 评论
	}
}
