/*
 * Shows a list of provinces fetched by a GET to "show_list" with type "get_hospital", then hands
 * the tapped province on to a next screen. The boolean extra "isHospital" decides whether a tap
 * opens HospitalActivity or SchoolActivity. Both screens receive the province id and the forwarded
 * "isMeinfo" flag. The static isActive flag is true from onStart until onDestroy, and the static
 * instance holds the last created activity, so other classes can check or reach it. The activity
 * and DepartmentAdapter share one list that is refilled in place; unlike the position screen, no
 * progress dialog is shown.
 */
package com.prilavia.baiheyisheng.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.ProvinceBean;
import com.prilavia.baiheyisheng.R;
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

public class ProvinceActivity extends BaseActivity {
	@ViewInject(R.id.top_bar)
	private TopBar top_bar;
	@ViewInject(R.id.meinfo_position_lv)
	private ListView listview;

	/**
	 * The same list object is passed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	List<ProvinceBean>  plist ;
	DepartmentAdapter adapter ; 
	int category1_id=0;
	boolean isFirst=true;
	/**
	 * Static, so it is shared by every instance. Nothing here resets it in onStop, so it stays
	 * true while the activity is stopped but not yet destroyed.
	 */
	static boolean isActive=false;
	/**
	 * Set in onCreate to the most recently created activity and never cleared in this class.
	 */
	static ProvinceActivity instance;

	/**
	 * Read from the "isHospital" extra in event(); false when the extra is absent.
	 */
	boolean isHospital;

	/**
	 * Read from the extra keyed "isMeinfo" and passed on unchanged in every bundle this screen
	 * sends.
	 */
	boolean isMeInfo;

	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		ViewInjectUtils.inject(this);
		initView();
		// instance is set before the list is loaded, so code that reaches it sees a created
		// activity with its views injected.
		instance = ProvinceActivity.this;
		plist = new ArrayList<ProvinceBean>();
		adapter = new DepartmentAdapter(plist, ProvinceActivity.this);
		listview.setAdapter(adapter);
		event();
		initData();
	}

	private void event() {
		// The extras are read before the listener is attached, so every tap sees the final values.
		isHospital = getIntent().getBooleanExtra("isHospital", false);
		isMeInfo = getIntent().getBooleanExtra("isMeinfo", false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// true opens HospitalActivity, while false or a missing extra opens
				// SchoolActivity. Both get the same keys, "provinceId" and "isMeinfo".
				if(isHospital){
					Bundle bundle = new Bundle();
					bundle.putString("provinceId", plist.get(position).getProvinceId());
					bundle.putBoolean("isMeinfo", isMeInfo);
					activitutils.changeview(ProvinceActivity.this, HospitalActivity.class, bundle);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("provinceId", plist.get(position).getProvinceId());
					bundle.putBoolean("isMeinfo", isMeInfo);
					activitutils.changeview(ProvinceActivity.this, SchoolActivity.class, bundle);
				}
			}
		});

	}

	private void initData() {
		if(HttpUtils.hasActiveNet(ProvinceActivity.this)) {

			// No progress dialog is created, which is why onFinished below has nothing to do.
			RequestParams params = new RequestParams(constant.INTERFACEURL+"show_list");
			params.addBodyParameter("type", "get_hospital");
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					//解析json 返回的是 true false error 
					Log.d("LONGLONG", result);
					String state = JsonExplainUtils.josnstate(result);
					// "true" is success, "error" carries a server message, "jsonerror" means
					// parsing failed, and anything else is shown as a network fault.
					if(state.equals("true")) {//code 返回true正常
						// Clearing before addAll means a repeated load replaces the rows instead
						// of appending them again.
						plist.clear();
						plist.addAll(JsonExplainUtils.getProvinceList(result));
						adapter.notifyDataSetChanged();
					}else if (state.equals("error")) {
						String msg= JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					}else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(),  "json解析失败", false);
					}else {
						activitutils.MyToast(x.app(),  "网络异常", false);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(x.app(),  "取消加载数据", false);
				}

				@Override
				public void onFinished() {
				}
			});}else {
				activitutils.MyToast(ProvinceActivity.this, "当前网络不可用...", false);
			}

	}

	private void initView(){
		top_bar.setTitle("选择省");
		top_bar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Only calls finish, without super.onBackPressed, so closing this screen is all a back
		// press does.
		finish();
	}

	/**
	 * Shows the list it was given, one row per ProvinceBean, with the position as the item id.
	 */
	class DepartmentAdapter extends BaseAdapter{
		List<ProvinceBean> ProvinceList;
		private LayoutInflater layoutInflater;
		public DepartmentAdapter(List<ProvinceBean> ProvinceList, Context mContext) {
			this.ProvinceList = ProvinceList;
			this.layoutInflater = LayoutInflater.from(mContext);
		}


		@Override
		public int getCount() {
			return ProvinceList.size();
		}
		@Override
		public Object getItem(int position) {
			return ProvinceList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the item_position row layout from the position screen and fills its text view
			// with the province name.
			View view = layoutInflater.inflate(R.layout.item_position, null);  
			TextView item_position_tv =(TextView) view.findViewById(R.id.item_position_tv);
			ProvinceBean db =ProvinceList.get(position);
			String provinceName = db.getProvinceName();
			item_position_tv.setText(provinceName);
			return view ;
		}
	}
}
