/*
 * Binds the views of RedBagPayActivity to its fields and clears them again. bind finds each view
 * by resource id inside source through the finder. findRequiredView reports a missing view by the
 * field description passed with it, and castView converts the view to the field's declared type.
 * unbind sets the same ten fields back to null so the activity stops holding the views. bind can
 * only succeed after the layout is set, because every lookup goes through that inflated hierarchy.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;

/**
 * T lets this binder fill the fields of RedBagPayActivity or a subclass of it, and
 * ButterKnife.bind(this) in the activity reaches it through this class.
 */
public class RedBagPayActivity$$ViewBinder<T extends com.prilavia.baiheyisheng.activity.RedBagPayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds one view and assigns it to one field. The description string names
   * the field, so a view missing from the layout is reported by field name rather than only by id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups are independent of one another, so their order does not change the result; a missing
    // view stops binding at that field.
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.redbag_pay_takemoney_ing_time, "field 'redbagPayTakemoneyIngTime'");
    target.redbagPayTakemoneyIngTime = finder.castView(view, R.id.redbag_pay_takemoney_ing_time, "field 'redbagPayTakemoneyIngTime'");
    view = finder.findRequiredView(source, R.id.redbag_pay_takemoney_ing_rl, "field 'redbagPayTakemoneyIngRl'");
    target.redbagPayTakemoneyIngRl = finder.castView(view, R.id.redbag_pay_takemoney_ing_rl, "field 'redbagPayTakemoneyIngRl'");
    view = finder.findRequiredView(source, R.id.redbag_pay_takemoney_success_time1, "field 'redbagPayTakemoneySuccessTime1'");
    target.redbagPayTakemoneySuccessTime1 = finder.castView(view, R.id.redbag_pay_takemoney_success_time1, "field 'redbagPayTakemoneySuccessTime1'");
    view = finder.findRequiredView(source, R.id.redbag_pay_takemoney_success_time2, "field 'redbagPayTakemoneySuccessTime2'");
    target.redbagPayTakemoneySuccessTime2 = finder.castView(view, R.id.redbag_pay_takemoney_success_time2, "field 'redbagPayTakemoneySuccessTime2'");
    view = finder.findRequiredView(source, R.id.redbag_pay_takemoney_success_rl, "field 'redbagPayTakemoneySuccessRl'");
    target.redbagPayTakemoneySuccessRl = finder.castView(view, R.id.redbag_pay_takemoney_success_rl, "field 'redbagPayTakemoneySuccessRl'");
    view = finder.findRequiredView(source, R.id.redbag_pay_alipay_et, "field 'redbagPayAlipayEt'");
    target.redbagPayAlipayEt = finder.castView(view, R.id.redbag_pay_alipay_et, "field 'redbagPayAlipayEt'");
    view = finder.findRequiredView(source, R.id.redbag_pay_money_et, "field 'redbagPayMoneyEt'");
    target.redbagPayMoneyEt = finder.castView(view, R.id.redbag_pay_money_et, "field 'redbagPayMoneyEt'");
    view = finder.findRequiredView(source, R.id.redbag_pay_hasMoney_show, "field 'redbagPayHasMoneyShow'");
    target.redbagPayHasMoneyShow = finder.castView(view, R.id.redbag_pay_hasMoney_show, "field 'redbagPayHasMoneyShow'");
    view = finder.findRequiredView(source, R.id.redbag_pay_submitBtn, "field 'redbagPaySubmitBtn'");
    target.redbagPaySubmitBtn = finder.castView(view, R.id.redbag_pay_submitBtn, "field 'redbagPaySubmitBtn'");
  }

  /**
   * Nulls exactly the ten fields that bind assigned, dropping the activity's references to the
   * view hierarchy.
   */
  @Override public void unbind(T target) {
    target.topBar = null;
    target.redbagPayTakemoneyIngTime = null;
    target.redbagPayTakemoneyIngRl = null;
    target.redbagPayTakemoneySuccessTime1 = null;
    target.redbagPayTakemoneySuccessTime2 = null;
    target.redbagPayTakemoneySuccessRl = null;
    target.redbagPayAlipayEt = null;
    target.redbagPayMoneyEt = null;
    target.redbagPayHasMoneyShow = null;
    target.redbagPaySubmitBtn = null;
  }
}
