/*
 * Shows the signed-in user's own comments, loaded from a server into a list screen. onCreate fills
 * the annotated view fields, builds the adapter over a shared list, sets up the top bar and then
 * starts the request. The HTTP callback routes the response by its state string: it refills the
 * shared list and refreshes the adapter, reveals the empty-state layout, or shows a toast. The
 * progress dialog opened before the request is closed in onFinished.
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prilavia.baiheyisheng.Bean.commentBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.adapter.MyCommentAdapter;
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

public class MycommentsActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * These view fields are filled by ViewInjectUtils.inject in onCreate and stay null before it
	 * runs.
	 */
	@ViewInject(R.id.hiscomment_lv)
	private ListView hiscomment_lv;
	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	@ViewInject(R.id.mycomment_nomsg_rl)
	private RelativeLayout mycomment_nomsg_rl;
	private MyCommentAdapter mAdapter;
	/**
	 * The adapter holds this same list, so the callback changes it in place and then notifies the
	 * adapter.
	 */
	private List<commentBean> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiscomments);

		// 使用注入属性
		ViewInjectUtils.inject(this);
		// This must run after injection, because the adapter is given the injected empty-state
		// layout and list view.
		datas = new ArrayList<commentBean>();
		mAdapter = new MyCommentAdapter(this, datas, mycomment_nomsg_rl, hiscomment_lv);
		// 以本地保存的手机号作为 hxid
		String hxid = LocalUserInfo.getInstance(this).getUserInfo("phone");
		// initView attaches the adapter before the request starts, so data arriving later is
		// shown.
		initView();
		event(hxid);
	}

	private void event(String hxid)
	{
		getCommentList(hxid);
	}

	private void initView()
	{
		topBar.getTitleleft_back().setOnClickListener(this);
		topBar.setTitle("我的医聊");
		hiscomment_lv.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		// Only the top bar's back button has this listener, and it closes the screen.
		case R.id.bar_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取需要查看的用户评论列表
	 * 
	 * @param hxid
	 *            需要查看的用户环信用户名
	 */
	public void getCommentList(String hxid)
	{
		// Without a network no request is made, so neither the list nor the empty-state layout is
		// changed.
		if (HttpUtils.hasActiveNet(this))
		{
			final ProgressDialog pd = activitutils.getProgressDialog(this);
			pd.setMessage("请稍等...");
			pd.show();
			String url = constant.INTERFACEURL + "get_tocao_list_by_id";
			RequestParams params = new RequestParams(url);
			params.addBodyParameter("hxid", hxid);
			// Appending an empty string turns the stored integer id into text, e.g. 42 becomes
			// "42".
			params.addBodyParameter("uid", LocalUserInfo.getInstance(this).getUserInfoInt("id") + "");
			x.http().get(params, new CommonCallback<String>()
			{
				@Override
				public void onSuccess(String result)
				{
					String state = JsonExplainUtils.josnstate(result);
					if (state.equals("true"))
					{
						hiscomment_lv.setVisibility(View.VISIBLE);
						// Clearing first makes a repeat call replace the rows instead of adding to
						// them.
						datas.clear();
						datas.addAll(JsonExplainUtils.getCommentsInfo(result));
						mAdapter.notifyDataSetChanged();
					}
					else if (state.equals("ok"))
					{
						// Only the empty-state layout is shown here, and the list's visibility
						// stays as it was.
						mycomment_nomsg_rl.setVisibility(View.VISIBLE);
					}
					else if (state.equals("error"))
					{
						String msg = JsonExplainUtils.JsonErrorMsg(result);
						activitutils.MyToast(x.app(), msg, false);
					}
					else if (state.equals("jsonerror"))
					{
						activitutils.MyToast(x.app(), "json解析失败", false);
					}
					else
					{
						activitutils.MyToast(x.app(), "网络异常", false);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback)
				{
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(CancelledException cex)
				{
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onFinished()
				{
					// xUtils calls onFinished after success, error or cancel, so the dialog closes
					// in each case.
					pd.dismiss();
				}
			});
		}
		else
		{
			activitutils.MyToast(x.app(), "当前网络不可用...", false);
		}
	}
}
