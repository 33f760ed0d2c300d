/*
 * Resolves the three views MyCaseCommentActivity needs from its layout and stores them in the
 * activity's fields, and unbind clears those same fields. Each lookup goes through
 * findRequiredView, which raises an error naming the field when the id is absent. castView then
 * casts the view to the field's declared type.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.widget.TopBar;

public class MyCaseCommentActivity$$ViewBinder<T extends com.prilavia.baiheyisheng.activity.MyCaseCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = (TopBar) finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.myase_listview, "field 'myaseListview'");
    target.myaseListview = (ListView) finder.castView(view, R.id.myase_listview, "field 'myaseListview'");
    view = finder.findRequiredView(source, R.id.mycasecomments_nomsg_rl, "field 'mycasecomments_nomsg_rl'");
    target.mycasecomments_nomsg_rl = (RelativeLayout) finder.castView(view, R.id.mycasecomments_nomsg_rl, "field 'mycasecomments_nomsg_rl'");
  }

  @Override
  public void unbind(T target) {
    target.topBar = null;
    target.myaseListview = null;
    target.mycasecomments_nomsg_rl = null;
  }
}
