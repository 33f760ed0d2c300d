/*
 * Shows one system message fetched by its id. onCreate sets up the title bar and back button,
 * builds a ScorePopWindow and reads the "system_id" extra. Without that extra the screen closes at
 * once; otherwise getInfos requests get_message_detail with the id. A "true" reply fills in the
 * title, time and content, and a certification-success notice still marked unread also shows the
 * score popup with "+200". Other states and request errors only show toasts.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.SystemMessageBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.ScorePopWindow;
import com.prilavia.baiheyisheng.widget.TopBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SystemMessageDetailActivity extends BaseActivity {
//系统消息细节
	@ViewInject(R.id.top_bar)
	private TopBar top_bar;
	@ViewInject(R.id.systemnews_detail_title)
	private TextView systemnews_detail_title;
	@ViewInject(R.id.systemnews_detail_time)
	private TextView systemnews_detail_time;
	@ViewInject(R.id.systemnews_detail_content)
	private TextView systemnews_detail_content;
	private String id;
	/**
	 * Built in onCreate before any reply can arrive, since getInfos may show it.
	 */
	private ScorePopWindow scorePopWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemnews_detail);
		ViewInjectUtils.inject(this);
		top_bar.setTitle("系统消息");
		scorePopWindow=new ScorePopWindow(this);
		top_bar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id=getIntent().getStringExtra("system_id");
		if (id!=null) {
			getInfos();
		}else{
			finish();
		}
	
	}
	public void getInfos(){
		if (HttpUtils.hasActiveNet(this)) {
			RequestParams params=new RequestParams(constant.INTERFACEURL+"get_message_detail");
			// The id is already a String, so the query carries it unchanged.
			params.addQueryStringParameter("id", id+"");
			x.http().get(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String state=JsonExplainUtils.josnstate(result);
					if (state.equals("true")) {
						SystemMessageBean smb= JsonExplainUtils.getSystemMessageDetail(result);
						systemnews_detail_title.setText(smb.getName());
						systemnews_detail_time.setText(smb.getCtime());
						systemnews_detail_content.setText(smb.getContent());
						// Both conditions must hold: the notice name must match and is_read must
						// be 0. The popup is anchored to the title view.
						if (smb.getName().equals("认证成功通知") && smb.getIs_read()==0) {
							scorePopWindow.showPopupWindow(systemnews_detail_title,"恭喜您，认证成功","+200");
						}
					}else if (state.equals("error")) {
						String msg= JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					}else if (state.equals("jsonerror")) {
						activitutils.MyToast(x.app(), "json解析失败", false);
					}else{
						activitutils.MyToast(x.app(), "网络异常", false);
					}
				}
				
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}
			});
		}else{
			activitutils.MyToast(this, "当前网络不可用...", false);
		}
	}

}
