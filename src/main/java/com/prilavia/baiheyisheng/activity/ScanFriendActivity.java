/*
 * Searches doctors by name. The find button sends the trimmed text to the server, and a "true"
 * reply refills the list backing ScanFriendAdapter. A non-empty result shows the list and hides
 * the empty-result layout; an empty result or an "error" reply does the reverse.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.ScanFriendAdapter;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ScanFriendActivity extends BaseActivity {

	@ViewInject(R.id.top_bar)
	private TopBar top_bar;
	@ViewInject(R.id.scanfriend_lv)
	private ListView scanfriend_lv;
	@ViewInject(R.id.scanfriend_rl)
	private RelativeLayout scanfriend_rl;
	@ViewInject(R.id.scanfriend_et)
	private EditText scanfriend_et;
	@ViewInject(R.id.scanfriend_find)
	private Button scanfriend_find;
	/**
	 * Created in onCreate before initView, so the adapter is built over this same list. searchUser
	 * refills it in place rather than replacing it, and the adapter keeps seeing each update.
	 */
	private List<DoctorBean> dlist;
	private ScanFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanfriend);
		ViewInjectUtils.inject(this);
		dlist = new ArrayList<DoctorBean>();
		initView();
	}

	private void initView() {
		top_bar.setTitle("查找好友");
		top_bar.getTitleleft_back().setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanfriend_find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = scanfriend_et.getText().toString().trim();
				// Input that is empty after trimming, such as spaces only, sends no request.
				if(name.length() > 0){
					searchUser(name);
				}
			}
		});
		adapter = new ScanFriendAdapter(this, dlist);
		scanfriend_lv.setAdapter(adapter);
	}

	/**
	 * 根据姓名查找用户
	 */
	private void searchUser(String name) {
		if (HttpUtils.hasActiveNet(this)) {
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("正在加载..请稍等");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL+ 
					"get_doctor_info_by_name");
			params.addQueryStringParameter("name", name);
			// onFinished dismisses pd after success, error or cancel alike.
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG)
					.show();
				}

				@Override
				public void onFinished() {
					pd.dismiss();
				}

				@Override
				public void onSuccess(String result) {
					String state = JsonExplainUtils.josnstate(result);
					if (state.equals("true")) {
						// The list is cleared first so each search replaces the previous results.
						// notifyDataSetChanged runs only when results exist; otherwise the list is
						// hidden behind the empty layout.
						dlist.clear();
						dlist.addAll(JsonExplainUtils.getListDoctorInfos(result));
						if(dlist.size() > 0){
							scanfriend_lv.setVisibility(View.VISIBLE);
							scanfriend_rl.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}else{
							scanfriend_lv.setVisibility(View.GONE);
							scanfriend_rl.setVisibility(View.VISIBLE);
						}
					} else if (state.equals("error")) {
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
						scanfriend_lv.setVisibility(View.GONE);
						scanfriend_rl.setVisibility(View.VISIBLE);
					} else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(), "json解析失败", false);
					} else {
						activitutils.MyToast(x.app(), "网络异常", false);
					}
				}
			});
		} else {
			activitutils.MyToast(this, "当前网络不可用...", false);
		}
	}

}
