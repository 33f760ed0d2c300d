/*
 * Connects CaseSimpleActivity's view fields to its layout. bind looks up top_bar and
 * case_simple_hl by id, fails with the named field when either is missing, and casts each to its
 * field type. unbind clears both fields so the activity no longer holds the views.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.widget.HorizontalListView;
import com.prilavia.baiheyisheng.widget.TopBar;

public class CaseSimpleActivity$$ViewBinder<T extends com.prilavia.baiheyisheng.activity.CaseSimpleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = (TopBar) finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.case_simple_hl, "field 'caseSimpleHl'");
    target.caseSimpleHl = (HorizontalListView) finder.castView(view, R.id.case_simple_hl, "field 'caseSimpleHl'");
  }

  @Override
  public void unbind(T target) {
    target.topBar = null;
    target.caseSimpleHl = null;
  }
}
