/*
 * Looks up the ten views of MyRedBagActivity's layout and assigns each to the matching field, cast
 * to that field's declared type. unbind sets those same ten fields back to null. findRequiredView
 * raises an error naming the field when an id is missing, so the layout must contain every id
 * listed here. That includes both month buttons and their separate label views.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.views.ScrollViewWithListView;
import com.prilavia.baiheyisheng.widget.TopBar;

public class MyRedBagActivity$$ViewBinder<T extends com.prilavia.baiheyisheng.activity.MyRedBagActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string passed with each id appears in the error raised when the view is
    // absent or the cast fails, which tells a maintainer which field broke.
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = (TopBar) finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.myredbag_hint, "field 'myredbagHint'");
    target.myredbagHint = (TextView) finder.castView(view, R.id.myredbag_hint, "field 'myredbagHint'");
    view = finder.findRequiredView(source, R.id.myredbag_show_money, "field 'myredbagShowMoney'");
    target.myredbagShowMoney = (TextView) finder.castView(view, R.id.myredbag_show_money, "field 'myredbagShowMoney'");
    view = finder.findRequiredView(source, R.id.myredbag_show_date, "field 'myredbagShowDate'");
    target.myredbagShowDate = (TextView) finder.castView(view, R.id.myredbag_show_date, "field 'myredbagShowDate'");
    view = finder.findRequiredView(source, R.id.myredbag_prev_month_btn, "field 'myredbagPrevMonthBtn'");
    // The month buttons are RelativeLayouts rather than Buttons, with their text held in the
    // separate prev/next TextViews bound below.
    target.myredbagPrevMonthBtn = (RelativeLayout) finder.castView(view, R.id.myredbag_prev_month_btn, "field 'myredbagPrevMonthBtn'");
    view = finder.findRequiredView(source, R.id.myredbag_next_month_btn, "field 'myredbagNextMonthBtn'");
    target.myredbagNextMonthBtn = (RelativeLayout) finder.castView(view, R.id.myredbag_next_month_btn, "field 'myredbagNextMonthBtn'");
    view = finder.findRequiredView(source, R.id.myredbag_lv, "field 'myredbagLv'");
    // The view at myredbag_lv must be a ScrollViewWithListView, or castView fails here.
    target.myredbagLv = (ScrollViewWithListView) finder.castView(view, R.id.myredbag_lv, "field 'myredbagLv'");
    view = finder.findRequiredView(source, R.id.myredbag_submitBtn, "field 'myredbag_submitBtn'");
    target.myredbag_submitBtn = (Button) finder.castView(view, R.id.myredbag_submitBtn, "field 'myredbag_submitBtn'");
    view = finder.findRequiredView(source, R.id.myredbag_prev_month_tv, "field 'myredbag_prev_month_tv'");
    target.myredbag_prev_month_tv = (TextView) finder.castView(view, R.id.myredbag_prev_month_tv, "field 'myredbag_prev_month_tv'");
    view = finder.findRequiredView(source, R.id.myredbag_next_month_tv, "field 'myredbag_next_month_tv'");
    target.myredbag_next_month_tv = (TextView) finder.castView(view, R.id.myredbag_next_month_tv, "field 'myredbag_next_month_tv'");
  }

  @Override
  public void unbind(T target) {
    // After this the activity must not touch any of these fields, since every one is null until
    // bind runs again.
    target.topBar = null;
    target.myredbagHint = null;
    target.myredbagShowMoney = null;
    target.myredbagShowDate = null;
    target.myredbagPrevMonthBtn = null;
    target.myredbagNextMonthBtn = null;
    target.myredbagLv = null;
    target.myredbag_submitBtn = null;
    target.myredbag_prev_month_tv = null;
    target.myredbag_next_month_tv = null;
  }
}
