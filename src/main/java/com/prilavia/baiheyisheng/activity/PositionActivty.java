/*
 * Loads a list of position titles from the server and, when the user taps one, saves that choice
 * for the signed-in user. onCreate wires the views, creates one list that the activity and
 * PositionAdapter share, and then starts a GET to "show_list" with type "get_zhicheng". That
 * request refills the shared list in place and tells the adapter to redraw. A tap posts the row's
 * id and the local user id to "add_info". If the reply is "ok", the row's name is stored locally
 * and the screen closes. Each request shows a progress dialog that is dismissed when the request
 * ends.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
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

import com.prilavia.baiheyisheng.Bean.PositionBean;
import com.prilavia.baiheyisheng.R;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PositionActivty extends BaseActivity {
	@ViewInject(R.id.top_bar)
	private TopBar top_bar;
	@ViewInject(R.id.meinfo_position_lv)
	private ListView listview;

	/**
	 * The adapter gets this same list object, which is why the loader clears and refills it rather
	 * than replacing it.
	 */
	List<PositionBean>  plist ;
	PositionAdapter adapter ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position);
		// Injection must come before initView, because initView uses top_bar straight away.
		ViewInjectUtils.inject(this);
		initView();
		// The list and adapter are built before initData starts the request, so onSuccess never
		// meets a null plist or adapter.
		plist = new ArrayList<PositionBean>();
		adapter = new PositionAdapter(plist, PositionActivty.this);
		listview.setAdapter(adapter);
		event();
		initData();
	}

	private void event() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ListView position indexes plist directly, since the adapter shows plist in
				// order. Both the id and the name of the tapped row go on to the update.
				updateDoctorInfo(plist.get(position).getId(), plist.get(position).getName());
			}
		});

	}

	private void initData() {
		// With no active network, no dialog appears and no request is sent; only a toast is shown.
		if(HttpUtils.hasActiveNet(PositionActivty.this)) {
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("正在加载..请稍等");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL+"show_list");
			params.addBodyParameter("type", "get_zhicheng");
			// xUtils calls onFinished after success, error or cancel, so the dialog is dismissed
			// there once instead of in each branch.
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					//解析json 返回的是 true false error 
					Log.d("LONGLONG", result);
					// This reply counts "true" as success. "error" carries a server message,
					// "jsonerror" means parsing failed, and any other value is shown as a network
					// fault.
					String state = JsonExplainUtils.josnstate(result);
					if(state.equals("true")) {//code 返回true正常
						// Clearing first makes a repeated load replace the rows instead of adding
						// them a second time.
						plist.clear();
						plist.addAll(JsonExplainUtils.getPositionList(result));

						// Needed because the list was changed in place and the adapter holds no
						// copy.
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
					pd.dismiss();
				}
			});}else {
				activitutils.MyToast(PositionActivty.this, "当前网络不可用...", false);
			}

	}

	private void initView(){
		top_bar.setTitle("选择职称");
		top_bar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Shows the list it was given, one row per PositionBean, and uses the row position as the item
	 * id.
	 */
	class PositionAdapter extends BaseAdapter{
		List<PositionBean>  positionList ;
		private LayoutInflater layoutInflater;
		public PositionAdapter(List<PositionBean> positionList, Context context){
			this.positionList = positionList;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return positionList.size();
		}

		@Override
		public Object getItem(int position) {
			return positionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates item_position for each call and puts the bean's name into its text view.
			View view = layoutInflater.inflate(R.layout.item_position, null);  

			TextView item_position_tv =(TextView) view.findViewById(R.id.item_position_tv);

			PositionBean pb =positionList.get(position);
			String zhicheng = pb.getName();
			item_position_tv.setText(zhicheng);
			return view ;
		}
	}
	/**
	 * Sends the chosen position for the current user. positionId goes to the server, while
	 * positionName is kept only for local storage once the server accepts the choice.
	 */
	private void updateDoctorInfo(final String positionId, final String positionName) {
		if(HttpUtils.hasActiveNet(PositionActivty.this)){
			// The user id comes from the local store under "id" and is sent as a decimal string,
			// so 42 becomes "42".
			int uid = LocalUserInfo.getInstance(this).getUserInfoInt("id");
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("正在加载..请稍等");
			pd.show();
			RequestParams params = new RequestParams(constant.INTERFACEURL+"add_info");
			params.addBodyParameter("uid", ""+uid);
			params.addBodyParameter("zhicheng_id", positionId);
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					Log.d("LONGLONG", result);
					String state = JsonExplainUtils.josnstate(result);
					// This endpoint reports success as "ok", not the "true" that show_list
					// returns. On success the name, not the id, is saved under "zhicheng" before
					// the screen closes.
					if(state.equals("ok")){
						LocalUserInfo.getInstance(PositionActivty.this).setUserInfo("zhicheng", positionName);
						activitutils.MyToast(PositionActivty.this,  "选择职称成功...", false);
						PositionActivty.this.finish();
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
					pd.dismiss();
				}

			});
		}else {
			activitutils.MyToast(PositionActivty.this, "当前网络不可用...", false);
		}

	}
}
