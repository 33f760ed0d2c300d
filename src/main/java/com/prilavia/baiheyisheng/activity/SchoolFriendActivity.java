/*
 * Shows the user's school and entry year and lists doctors from the same school and year, fetched
 * from the server. Tapping a doctor opens CommentDoctorInfoActivity with that doctor's phone as
 * "hxid". onCreate only wires views and listeners, while onResume reruns initData each time. That
 * way a school picked in SelectSchoolActivity, opened by tapping the school row, is shown and
 * queried on return. initData prefers the "_temp" keys and falls back to the saved profile keys,
 * copying those into the temp keys. The request is sent only for a nonzero school id. The network
 * callback and the item click share `dlist`, which backs the adapter.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.tongxiaoOrtongyuanAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SchoolFriendActivity extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.schoolfriend_hasschool_rl)
	private RelativeLayout schoolfriend_hasschool_rl;// 选择学校
	@ViewInject(R.id.top_bar)
	private TopBar topBar; // titlebar
	@ViewInject(R.id.schoolfriend_schoolname_tv)
	private TextView schoolfriend_schoolname_tv; // 学校名称
	@ViewInject(R.id.schoolfriend_schoolyear_tv)
	private TextView schoolfriend_schoolyear_tv; // 入学年份
	@ViewInject(R.id.schoolfriend_lv)
	private ListView schoolfriend_lv;
	@ViewInject(R.id.schoolfriend_noFriend_rl)
	private RelativeLayout schoolfriend_noFriend_rl; // 无同校好友

	tongxiaoOrtongyuanAdapter adapter;
	List<DoctorBean> dlist;
	String school; // 学校名称
	int school_id; // 学校ID
	int school_year; // 入学年

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolfriend);
		ViewInjectUtils.inject(this);
		event();
	}

	private void event() {
		/**
		 * listview条目点击监听
		 */
		dlist = new ArrayList<DoctorBean>();
		adapter = new tongxiaoOrtongyuanAdapter(this, dlist);
		schoolfriend_lv.setAdapter(adapter);
		topBar.setTitle("同校好友");
		topBar.getTitleleft_back().setOnClickListener(this);
		schoolfriend_hasschool_rl.setOnClickListener(this);
		schoolfriend_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bd = new Bundle();
				// The doctor's phone number is passed under the "hxid" key.
				bd.putString("hxid", dlist.get(position).getPhone());
				activitutils.changeview(SchoolFriendActivity.this,
						CommentDoctorInfoActivity.class, bd);
			}
		});
	}

	private void initData() {
		// The temp year and id are read together with the name. If the name is null, all three are
		// replaced by the profile values below.
		school = LocalUserInfo.getInstance(this).getUserInfo("school_temp");
		school_year = LocalUserInfo.getInstance(this).getUserInfoInt(
				"school_year_temp");
		school_id = LocalUserInfo.getInstance(this).getUserInfoInt(
				"school_id_temp");
		// A non-null "school_temp" means a temporary choice already exists. Otherwise the profile
		// values are copied into the temp keys, so the next initData takes this first branch.
		if (school != null) {
			schoolfriend_schoolname_tv.setText(school);
			// The year is joined with a suffix, for example 2010 becomes "2010年入学".
			schoolfriend_schoolyear_tv.setText(school_year + "年入学");
		} else {
			school = LocalUserInfo.getInstance(this).getUserInfo("school");
			school_id = LocalUserInfo.getInstance(this).getUserInfoInt(
					"school_id");
			school_year = LocalUserInfo.getInstance(this).getUserInfoInt(
					"school_year");
			LocalUserInfo.getInstance(this).setUserInfo("school_temp", school);
			LocalUserInfo.getInstance(this).setUserInfo("school_id_temp",
					school_id);
			LocalUserInfo.getInstance(this).setUserInfo("school_year_temp",
					school_year);
			schoolfriend_schoolname_tv.setText(school);
			schoolfriend_schoolyear_tv.setText(school_year + "年入学");
		}
		// A `school_id` of 0 is treated as no school: the labels are still set, but no request is
		// made.
		if (school_id != 0) {
			getDoctorInfos();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schoolfriend_hasschool_rl:
			Bundle b = new Bundle();
			// `isMeinfo` false asks for the pick to be kept as a temporary value rather than
			// written to the profile.
			b.putBoolean("isHospital", false);
			b.putBoolean("isMeinfo", false);
			activitutils.changeview(this, SelectSchoolActivity.class, b);
			break;
		case R.id.bar_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 从服务器端请求
	 */
	public void getDoctorInfos() {
		if (HttpUtils.hasActiveNet(this)) {
			// The signed-in user's id is read from the local "id" key and sent with the school id
			// and year.
			int uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("正在加载..请稍等");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL
					+ "school_friend");
			params.addBodyParameter("uid", uid + "");
			params.addBodyParameter("school_id", school_id + "");
			params.addBodyParameter("school_year", school_year + "");
			x.http().get(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String state = JsonExplainUtils.josnstate(result);
					// "true" shows the list and hides the no-friends panel. "error" does the
					// reverse, empties `dlist` and shows the server message. "jsonerror" and any
					// other state only show a toast, leaving the views and list as they were.
					if (state.equals("true")) {
						schoolfriend_noFriend_rl.setVisibility(View.GONE);
						schoolfriend_lv.setVisibility(View.VISIBLE);
						dlist.clear();
						dlist.addAll(JsonExplainUtils
								.getListDoctorInfos(result));
						adapter.notifyDataSetChanged();

					} else if (state.equals("error")) {
						schoolfriend_noFriend_rl.setVisibility(View.VISIBLE);
						schoolfriend_lv.setVisibility(View.GONE);
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
						dlist.clear();
						adapter.notifyDataSetChanged();
					} else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(), "json解析失败", false);
					} else {
						activitutils.MyToast(x.app(), "网络异常", false);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onCancelled(CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onFinished() {
					// Runs after success, error or cancellation, so the dialog always closes.
					pd.dismiss();
				}
			});
		} else {
			activitutils.MyToast(this, "当前网络不可用...", false);
		}

	}
}
