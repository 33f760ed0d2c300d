/*
 * Lets the user pick a school and an enrolment year, then either saves them to the server profile
 * or keeps them as temporary local values. Enent reads the isMeinfo and isHospital extras and
 * wires the clicks. It must run before initData, which uses isMeinfo to choose between the
 * "school*" keys and the "school*_temp" keys in LocalUserInfo. The school row opens
 * ProvinceActivity with both flags, the year row opens a date picker that writes into the year
 * text, and submit runs save. With isMeinfo set, save also posts the uid, school id and year
 * through updateDoctorInfo, which closes the screen only when the server answers "ok".
 */
package com.prilavia.baiheyisheng.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.DatePickDialogUtil;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectSchoolActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.top_bar)
	private TopBar top_bar;
	//学校信息
	@ViewInject(R.id.ss_school_rl)
	private RelativeLayout ss_school_rl;
	@ViewInject(R.id.ss_school_et)
	private TextView ss_school_et;
	String school;
	//年份信息
	@ViewInject(R.id.ss_school_year_rl)
	private RelativeLayout ss_school_year_rl;
	@ViewInject(R.id.ss_school_year_et)
	private TextView ss_school_year_et;
	/**
	 * Zero means no year is stored, and initData then leaves the year text untouched.
	 */
	int school_year;

	@ViewInject(R.id.ss_submit)
	private Button ss_submit;
	/**
	 * Initial date handed to the year picker.
	 */
	private String Date="1990年1月1日";

	/**
	 * This is only filled from LocalUserInfo in initData and is never edited on this screen, so
	 * save writes back whatever id was stored there.
	 */
	int school_id;
	boolean isMeinfo;
	boolean isHospital;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectschool);
		ViewInjectUtils.inject(this);
		Enent();
		initData();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here as well as in onCreate makes values written to LocalUserInfo while
		// another screen, such as the school picker, was on top appear when this one comes back.
		initData();
	}



	private void initData() {

		if (isMeinfo) {
			school=LocalUserInfo.getInstance(SelectSchoolActivity.this).getUserInfo("school");
			school_id=LocalUserInfo.getInstance(SelectSchoolActivity.this).getUserInfoInt("school_id");
			school_year=LocalUserInfo.getInstance(SelectSchoolActivity.this).getUserInfoInt("school_year");
		}else{
			school=LocalUserInfo.getInstance(SelectSchoolActivity.this).getUserInfo("school_temp");
			school_id=LocalUserInfo.getInstance(SelectSchoolActivity.this).getUserInfoInt("school_id_temp");
			school_year=LocalUserInfo.getInstance(SelectSchoolActivity.this).getUserInfoInt("school_year_temp");
		}
		// A missing school leaves the text view as it is.
		if (school!=null) {
			ss_school_et.setText(school);
		}
		if (school_year!=0) {
			ss_school_year_et.setText(school_year+"年");
		}
	}

	private void Enent() {
		isMeinfo=getIntent().getBooleanExtra("isMeinfo", false);
		isHospital=getIntent().getBooleanExtra("isHospital", false);
		top_bar.setTitle("教育经历");
		top_bar.getTitleleft_back().setOnClickListener(this);
		ss_school_rl.setOnClickListener(this);
		ss_school_year_rl.setOnClickListener(this);
		ss_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_back_btn:
			finish();
			break;
		case R.id.ss_school_rl:
			Bundle b=new Bundle();
			// Both mode flags are forwarded unchanged to the next screen.
			b.putBoolean("isHospital", isHospital);
			b.putBoolean("isMeinfo", isMeinfo);
			activitutils.changeview(SelectSchoolActivity.this, ProvinceActivity.class,b);
			break;
		case R.id.ss_school_year_rl:
			DatePickDialogUtil dateTimePicKDialog=new DatePickDialogUtil(SelectSchoolActivity.this,Date);
			dateTimePicKDialog.dateTimePicKDialog(ss_school_year_et);
			break;
		case R.id.ss_submit:
			save();
			break;
		default:
			break;
		}

	}
	//更新信息
	private void updateDoctorInfo(int schoolId, int schoolYear) {
		if (HttpUtils.hasActiveNet(SelectSchoolActivity.this)) {
			int uid=LocalUserInfo.getInstance(SelectSchoolActivity.this).getUserInfoInt("id");
			// The dialog is dismissed in onFinished, which runs after success, error and cancel
			// alike.
			final ProgressDialog pd= activitutils.getProgressDialog(SelectSchoolActivity.this);
			pd.setMessage("正在加载..请稍等");
			pd.show();
			RequestParams params=new RequestParams(constant.INTERFACEURL+"add_info");
			params.addBodyParameter("uid",uid+"");
			params.addBodyParameter("school_id", schoolId+"");
			params.addBodyParameter("school_year", schoolYear+"");
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					String state=JsonExplainUtils.josnstate(result);
					// Only "ok" closes the screen; every other state shows a toast and leaves the
					// user here.
					if (state.equals("ok")) {
						SelectSchoolActivity.this.finish();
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
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					activitutils.MyToast(x.app(), "取消加载数据", false);
				}

				@Override
				public void onFinished() {
					pd.dismiss();
				}
			});

		}else{
			activitutils.MyToast(SelectSchoolActivity.this, "当前网络不可用...", false);
		}
	}

	private void save() {
		String schoolYear_temp=ss_school_year_et.getText().toString();
		// A year is parsed only once the text contains "年", as in the text initData sets; until
		// then submit just closes. The first four characters are taken as the year, so "2008年"
		// gives 2008.
		if (schoolYear_temp.indexOf("年")!=-1) {
			school_year=Integer.parseInt(schoolYear_temp.substring(0, 4));
			if (isMeinfo) {
				// The local year is stored before the request is sent, so it stays changed even if
				// the server call then fails.
				LocalUserInfo.getInstance(SelectSchoolActivity.this).setUserInfo("school_year", school_year);
				//调用网络接口，保存到网络
				updateDoctorInfo(school_id, school_year);
			}else{
				// Without isMeinfo nothing is sent: the school, id and year go to the _temp keys,
				// which initData reads back the next time this mode opens.
				LocalUserInfo.getInstance(SelectSchoolActivity.this).setUserInfo("school_temp", school);
				LocalUserInfo.getInstance(SelectSchoolActivity.this).setUserInfo("school_id_temp", school_id);
				LocalUserInfo.getInstance(SelectSchoolActivity.this).setUserInfo("school_year_temp", school_year);
			//保存到本地
				finish();
			}
		}else{
			finish();
		}
	}

}
