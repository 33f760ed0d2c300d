/*
 * Base fragment that keeps the context it was attached to in mContext; the field is null until
 * onAttach runs.
 */
package com.prilavia.baiheyisheng.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类：mContext 在依附到 Activity 时设置
 */
public class BaseFragment extends Fragment {
	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
}
