/*
 * Hosts three tab fragments in one container and switches among them by hiding and showing, so
 * each fragment keeps its state. onCreate adds any fragment the manager does not already hold,
 * hides them all, then shows the first in a separate transaction. onClick moves the selection, and
 * the add button opens a popup that is built on first use. currentTabIndex and the selected state
 * of the tab views must stay in step.
 */
package com.prilavia.baiheyisheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.fragment.CaseListFragment;
import com.prilavia.baiheyisheng.fragment.CommentFragment;
import com.prilavia.baiheyisheng.fragment.MeFragment;
import com.prilavia.baiheyisheng.widget.AddPopWindow;

/**
 * 主页面：病例、医聊、我的三个标签，切换时隐藏/显示 Fragment（各 Fragment 依赖 onHiddenChanged）
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Cleared in onDestroy only while it still points at this screen, so an older instance cannot
	 * unset a newer one.
	 */
	public static MainActivity instance;
	private Fragment[] fragments;
	private View[] tabs;
	/**
	 * Starts at 0, matching the first tab shown in onCreate.
	 */
	private int currentTabIndex;
	private AddPopWindow addPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		// Fresh instances are created each time; any already held by the manager replace them in
		// the loop below.
		fragments = new Fragment[]{new CaseListFragment(), new CommentFragment(), new MeFragment()};
		tabs = new View[]{findViewById(R.id.main_tab_cases), findViewById(R.id.main_tab_tocao), findViewById(R.id.main_tab_me)};
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// a recreated screen gets its tabs back from the manager: they are not added a second time
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored == null) {
				trx.add(R.id.main_content, fragments[i], "tab" + i);
			} else {
				fragments[i] = restored;
			}
			// All fragments are hidden in the same transaction, restored ones included, before the
			// first one is shown.
			trx.hide(fragments[i]);
			tabs[i].setOnClickListener(this);
		}
		trx.commit();
		// shown by a transaction of its own, so the first tab sees onHiddenChanged(false) as on every later showing
		getSupportFragmentManager().beginTransaction().show(fragments[0]).commit();
		tabs[0].setSelected(true);
		findViewById(R.id.main_btn_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_btn_add) {
			// Built on the first tap and reused afterwards.
			if (addPopWindow == null) {
				addPopWindow = new AddPopWindow(this);
			}
			addPopWindow.showPopupWindow(v);
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			// Tapping the tab that is already current does nothing.
			if (tabs[i] == v && i != currentTabIndex) {
				// Hide and show go in one transaction, so the outgoing and incoming fragments
				// change together.
				getSupportFragmentManager().beginTransaction().hide(fragments[currentTabIndex]).show(fragments[i]).commit();
				tabs[currentTabIndex].setSelected(false);
				tabs[i].setSelected(true);
				currentTabIndex = i;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
