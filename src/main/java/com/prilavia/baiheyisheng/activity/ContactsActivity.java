/*
 * Shows a contacts screen with two tabs, doctors and patients, each backed by its own fragment
 * placed in one shared container. initView runs once from onCreate after views are injected. It
 * looks up or creates both fragments, adds them on a fresh start, and leaves the doctor tab
 * showing. onContactTabClicked then swaps which fragment is shown and which underline view is
 * visible. It uses currentTabIndex to remember the tab on screen. The title bar's back button
 * closes the screen through onClick.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fragment.ContactDoctorFragment;
import com.prilavia.baiheyisheng.fragment.ContactPatientFragment;
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;

/**
 * @Desc: 联系人
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.top_bar)
	private TopBar topBar;
	@ViewInject(R.id.rl_doctor)
	private RelativeLayout rl_doctor;
	@ViewInject(R.id.rl_patient)
	private RelativeLayout rl_patient;
	@ViewInject(R.id.v_doctor)
	private View v_doctor;
	@ViewInject(R.id.v_patient)
	private View v_patient;

	@ViewInject(R.id.contacts_content)
	private FrameLayout contacts_content;

	/**
	 * Both fragments live for the whole screen; switching tabs hides and shows them rather than
	 * replacing them, so each keeps its state.
	 */
	private ContactDoctorFragment doctorFragment;
	private ContactPatientFragment patientFragment;

	/**
	 * Parallel arrays indexed by tab: 0 is doctor, 1 is patient; fragments and ButtonViews must
	 * keep the same order.
	 */
	private Fragment[] fragments;
	private View[] ButtonViews;
	private int index;
	/**
	 * Starts at 0, matching initView, which shows the doctor fragment and underline first.
	 */
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		ViewInjectUtils.inject(this);
		initView();
	}

	private void initView() {

		// Only the patient underline is hidden here; the doctor underline is made visible below,
		// so the screen opens on tab 0.
		v_patient.setVisibility(View.INVISIBLE);

		topBar.setTitle("联系人");
		topBar.getTitleleft_back().setOnClickListener(this);

		// A recreated screen gets both fragments back from the manager: they are found by their tags
		// and not added a second time.
		doctorFragment = (ContactDoctorFragment) getSupportFragmentManager().findFragmentByTag("doctor");
		patientFragment = (ContactPatientFragment) getSupportFragmentManager().findFragmentByTag("patient");
		// Only the doctor fragment is checked, and both are treated as restored or both as new.
		boolean restored = doctorFragment != null;
		if (!restored) {
			doctorFragment = new ContactDoctorFragment();
			patientFragment = new ContactPatientFragment();
		}

		ButtonViews = new View[2];
		ButtonViews[0] = v_doctor;
		ButtonViews[1] = v_patient;

		// 添加显示第一个fragment
		ButtonViews[0].setVisibility(View.VISIBLE);

		fragments = new Fragment[] { doctorFragment, patientFragment };

		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (!restored) {
			trx.add(R.id.contacts_content, doctorFragment, "doctor").add(R.id.contacts_content, patientFragment, "patient");
		}
		// Hide and show run whether or not the fragments were just added, so a restored screen
		// also comes back on the doctor tab.
		trx.hide(patientFragment).show(doctorFragment).commit();
	}

	// 标题栏点击时切换fragment
	public void onContactTabClicked(View view) {
		// An id other than the two tab layouts leaves index at its last value, so the click
		// changes nothing.
		switch (view.getId()) {
		case R.id.rl_doctor:
			index = 0;
			break;
		case R.id.rl_patient:
			index = 1;
			break;
		}
		// Clicking the tab already showing skips the transaction, but the underline lines below
		// still run and leave the same view visible.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.main_content, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		ButtonViews[currentTabIndex].setVisibility(View.INVISIBLE);
		ButtonViews[index].setVisibility(View.VISIBLE);
		// Must be updated after the underline swap, since the swap reads the old value to hide the
		// previous underline.
		currentTabIndex = index;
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

}
