/*
 * Generated binder that wires DepartmentActivity's four view fields to views in the inflated
 * layout. bind assigns them and unbind clears them again.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.widget.TagView.TagCloudLayout;
import com.prilavia.baiheyisheng.widget.TopBar;

public class DepartmentActivity$$ViewBinder<T extends DepartmentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One local is reused for each lookup; every pair finds the view by id, then casts it into the
    // matching activity field.
    view = (View) finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = (TopBar) finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = (View) finder.findRequiredView(source, R.id.deparment_type_tag, "field 'deparmentTypeTag'");
    target.deparmentTypeTag = (TagCloudLayout) finder.castView(view, R.id.deparment_type_tag, "field 'deparmentTypeTag'");
    view = (View) finder.findRequiredView(source, R.id.meinfo_department_lv, "field 'meinfoDepartmentLv'");
    target.meinfoDepartmentLv = (ListView) finder.castView(view, R.id.meinfo_department_lv, "field 'meinfoDepartmentLv'");
    view = (View) finder.findRequiredView(source, R.id.deparment_type_rl, "field 'deparment_type_rl'");
    target.deparment_type_rl = (RelativeLayout) finder.castView(view, R.id.deparment_type_rl, "field 'deparment_type_rl'");
  }

  @Override
  public void unbind(T target) {
    target.topBar = null;
    target.deparmentTypeTag = null;
    target.meinfoDepartmentLv = null;
    target.deparment_type_rl = null;
  }
}
