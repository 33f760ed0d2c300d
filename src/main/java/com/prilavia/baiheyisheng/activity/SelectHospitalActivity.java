/*
 * Provides an education-history screen where the user picks a hospital and a department. It only
 * opens the pickers and displays the names found under the "_temp" keys in local user info.
 * initData runs in onCreate and again in onResume, so names chosen in ProvinceActivity or
 * DepartmentActivity appear when the user comes back. The submit button and the back arrow both
 * just finish the screen.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

/**
 * 
 * @info:医院科室选择页面
 */
public class SelectHospitalActivity extends BaseActivity implements
		OnClickListener {

	@ViewInject(R.id.top_bar)
	private TopBar top_bar;
	@ViewInject(R.id.sh_hospital_et)
	private TextView sh_hospital_et;// 选择医院
	@ViewInject(R.id.sh_keshi_et)
	private TextView sh_keshi_et;// 输入科室
	@ViewInject(R.id.sh_hospital_rl)
	private RelativeLayout sh_hospital_rl;
	@ViewInject(R.id.sh_keshi_rl)
	private RelativeLayout sh_keshi_rl;
	@ViewInject(R.id.sh_submit)
	private Button sh_submit;// 提交信息

	String hospital;
	String keshi;
	int hospital_id;
	int keshi_id;
	private String Date = "1990年1月1日";
	boolean isMeinfo;
	boolean isHospital;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecthospital);
		ViewInjectUtils.inject(this);
		Enent();
		initData();

	}

	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		hospital = LocalUserInfo.getInstance(this).getUserInfo("hospital_temp");
		keshi = LocalUserInfo.getInstance(this).getUserInfo("keshi_temp");
		hospital_id = LocalUserInfo.getInstance(this).getUserInfoInt(
				"hospital_id_temp");
		keshi_id = LocalUserInfo.getInstance(this).getUserInfoInt(
				"keshi_id_temp");
		
		// Each label is set only when its temp value is non-null, so a missing value leaves the
		// label's existing text.
		if (hospital != null) {
			sh_hospital_et.setText(hospital);
		} 
		if(keshi != null){
			sh_keshi_et.setText(keshi);
		}
	}

	/**
	 * Reads the launch flags and attaches listeners; it runs after `ViewInjectUtils.inject`
	 * because it uses the injected views.
	 */
	private void Enent() {
		isMeinfo = getIntent().getBooleanExtra("isMeinfo", false);
		isHospital = getIntent().getBooleanExtra("isHospital", false);

		// 初始化Title
		top_bar.setTitle("教育经历");
		top_bar.getTitleleft_back().setOnClickListener(this);
		/**
		 * 给选择医院按钮  添加点击事件
		 */
		sh_hospital_rl.setOnClickListener(this);
		/**
		 * 给输入科室按钮  添加点击事件
		 */
		sh_keshi_rl.setOnClickListener(this);
		/**
		 * 给保存 按钮  添加 点击事件
		 */
		sh_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Falls through to the back case, so submit closes the screen without writing anything.
		case R.id.sh_submit:
		case R.id.bar_back_btn:
			finish();
			break;
		case R.id.sh_hospital_rl:
			Bundle b = new Bundle();
			// The hospital picker starts at ProvinceActivity with `isHospital` true and `isMeinfo`
			// false.
			b.putBoolean("isHospital", true);
			b.putBoolean("isMeinfo", false);
			activitutils.changeview(this, ProvinceActivity.class, b);
			break;
		case R.id.sh_keshi_rl:
			Bundle b1 = new Bundle();
			// The department picker receives only `isMeinfo`, set to false.
			b1.putBoolean("isMeinfo", false);
			activitutils.changeview(this, DepartmentActivity.class, b1);
			break;
		default:
			break;
		}

	}

}
