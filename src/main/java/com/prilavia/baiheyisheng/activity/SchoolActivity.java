/*
 * Lists the schools of one province fetched from the server and stores the school the user taps in
 * local user info. onCreate injects the views, wires the letter side bar and back arrow, and binds
 * the adapter to the list `hlist`. It then loads the data. The request callback refills `hlist` in
 * place, and the item-click handler reads the tapped entry from that same list. The `isMeinfo`
 * extra decides whether the choice is written under the "school"/"school_id" keys or under the
 * "_temp" keys. Either way the handler finishes both `ProvinceActivity.instance` and this screen.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.HospitalAndSchoolBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.HospitalAndSchoolAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.SideBar;
import com.prilavia.baiheyisheng.widget.SideBar.OnTouchingLetterChangedListener;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SchoolActivity extends BaseActivity implements OnClickListener {

	/**
	 * 显示选中的字母
	 */
	@ViewInject(R.id.school_dialog)
	private TextView dialog;
	@ViewInject(R.id.top_bar)
	private TopBar top_bar;
	/**
	 * 设置选择字母
	 */
	@ViewInject(R.id.school_slidebar)
	private SideBar sideBar;

	/**
	 * 设置listview
	 */
	@ViewInject(R.id.school_lv)
	private ListView listview;

	private HospitalAndSchoolAdapter adapter; // listview适配器
	List<HospitalAndSchoolBean> hlist;

	String category1_id;

	boolean isMeinfo;// isMeinfo: true 保存到个人信息 false: 保存为临时值
	/**
	 * Static, so it is shared by every instance of this activity; it is true only between onStart
	 * and onStop.
	 */
	static boolean isActive = false;

	protected void onStart() {
		super.onStart();
		isActive = true;
	}

	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		// Must run before initView and event, because both dereference the injected views.
		ViewInjectUtils.inject(this);
		initView();
		// Read before initData, which sends it to the server as "category1_id".
		category1_id = getIntent().getStringExtra("provinceId");
		isMeinfo = getIntent().getBooleanExtra("isMeinfo", false);
		// The list must exist and be handed to the adapter before initData. The callback clears
		// and refills this same object, so assigning a new list would leave the adapter showing
		// the old one.
		hlist = new ArrayList<HospitalAndSchoolBean>();
		adapter = new HospitalAndSchoolAdapter(this, hlist);
		listview.setAdapter(adapter);
		event();

		initData();

	}

	private void initData() {
		/**
		 * 这里添加判断网络是否可用
		 */
		if (HttpUtils.hasActiveNet(this)) {
			// Shown before the request and dismissed in onFinished, which xUtils calls after
			// success, error or cancellation alike.
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("正在加载..请稍等");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL
					+ "show_list");
			params.addBodyParameter("type", "get_school");
			params.addBodyParameter("category1_id", category1_id);
			x.http().get(params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// Only "true" replaces the list. "error" shows the server's message,
					// "jsonerror" a parse failure, and any other state a network error; those
					// three leave the previous rows in place.
					String state = JsonExplainUtils.josnstate(result);
					if (state.equals("true")) {
						hlist.clear();
						hlist.addAll(JsonExplainUtils.getHospitalList(result));
						adapter.notifyDataSetChanged();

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
					pd.dismiss();
				}

			});
		} else {
			activitutils.MyToast(this, "当前网络不可用...", false);
		}

	}

	private void event() {
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The two branches differ only in the keys they write: profile keys when
				// `isMeinfo` is true, "_temp" keys otherwise.
				if (isMeinfo) {
					activitutils.MyToast(SchoolActivity.this, "选择院校成功..."
							+ hlist.get(position).getName(), false);

					LocalUserInfo.getInstance(SchoolActivity.this)
							.setUserInfo("school", hlist.get(position).getName());
					// The id is stored as an int, so `getId()` must hold a decimal integer string;
					// otherwise `Integer.parseInt` throws `NumberFormatException`.
					LocalUserInfo.getInstance(SchoolActivity.this)
							.setUserInfo("school_id",
									Integer.parseInt(hlist.get(position)
											.getId()));
					// Closes the province picker as well as this screen, so both selection steps
					// end together.
					ProvinceActivity.instance.finish();
					finish();
				} else {
					activitutils.MyToast(SchoolActivity.this, "选择院校成功..."
							+ hlist.get(position).getName(), false);

					// SchoolFriendActivity reads these "school_temp" and "school_id_temp" keys
					// back in its initData.
					LocalUserInfo.getInstance(SchoolActivity.this)
							.setUserInfo("school_temp",
									hlist.get(position).getName());
					LocalUserInfo.getInstance(SchoolActivity.this)
							.setUserInfo("school_id_temp",
									Integer.parseInt(hlist.get(position)
											.getId()));
					ProvinceActivity.instance.finish();
					finish();
				}

			}
		});
	}

	private void initView() {
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position);

				}
			}
		});
		top_bar.setTitle("选择院校");
		// onClick recognises this view by the id `bar_back_btn` and finishes.
		top_bar.getTitleleft_back().setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_back_btn:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Overrides the back key without calling super and simply finishes this screen.
	 */
	public void onBackPressed() {
		this.finish();
	}

}
