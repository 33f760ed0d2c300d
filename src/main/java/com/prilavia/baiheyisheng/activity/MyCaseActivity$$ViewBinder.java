/*
 * Binds MyCaseActivity's three view fields from the layout. bind looks up each required view by id
 * and casts it to the field's type, naming the field in any lookup error. unbind clears the same
 * three fields to null.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.widget.TopBar;

public class MyCaseActivity$$ViewBinder<T extends MyCaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.myase_listview, "field 'myaseListview'");
    target.myaseListview = finder.castView(view, R.id.myase_listview, "field 'myaseListview'");
    view = finder.findRequiredView(source, R.id.mycase_nomsg_rl, "field 'mycase_nomsg_rl'");
    target.mycase_nomsg_rl = finder.castView(view, R.id.mycase_nomsg_rl, "field 'mycase_nomsg_rl'");
  }

  @Override public void unbind(T target) {
    target.topBar = null;
    target.myaseListview = null;
    target.mycase_nomsg_rl = null;
  }
}
