/*
 * Connects CaseCommentNotifyActivity's topBar and caseNotifyLv fields to their views by id on
 * bind, and clears both fields on unbind.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.widget.TopBar;

public class CaseCommentNotifyActivity$$ViewBinder<T extends CaseCommentNotifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the layout lacks the id, so a missing
    // view stops binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.case_notify_lv, "field 'caseNotifyLv'");
    target.caseNotifyLv = finder.castView(view, R.id.case_notify_lv, "field 'caseNotifyLv'");
  }

  @Override public void unbind(T target) {
    target.topBar = null;
    target.caseNotifyLv = null;
  }
}
