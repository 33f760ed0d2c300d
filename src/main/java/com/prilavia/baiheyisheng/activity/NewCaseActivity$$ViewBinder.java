/*
 * Binds the fourteen views that NewCaseActivity uses from its inflated layout into the activity's
 * fields, and clears them again. bind looks up each id with findRequiredView and casts the result
 * to the field's declared type. unbind sets every one of those same fields back to null, so a
 * field added to one method has to be added to the other as well.
 */
package com.prilavia.baiheyisheng.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.prilavia.baiheyisheng.R;

/**
 * The type parameter lets this binder fill the fields of NewCaseActivity or any subclass of it,
 * because only the inherited fields are touched.
 */
public class NewCaseActivity$$ViewBinder<T extends NewCaseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines fetches one required view by id and then casts it. The quoted text names
   * the target field, so a missing id or a view of the wrong type fails with an error that points
   * at that field. A failure stops binding and leaves the fields after it unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.topBar = finder.castView(view, R.id.top_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.case_new_hlistview, "field 'caseNewHlistview'");
    target.caseNewHlistview = finder.castView(view, R.id.case_new_hlistview, "field 'caseNewHlistview'");
    view = finder.findRequiredView(source, R.id.newcase_zhusu_et, "field 'newcaseZhusuEt'");
    target.newcaseZhusuEt = finder.castView(view, R.id.newcase_zhusu_et, "field 'newcaseZhusuEt'");
    view = finder.findRequiredView(source, R.id.newcase_zhenduan_et, "field 'newcaseZhenduanEt'");
    target.newcaseZhenduanEt = finder.castView(view, R.id.newcase_zhenduan_et, "field 'newcaseZhenduanEt'");
    view = finder.findRequiredView(source, R.id.newcase_type_tag, "field 'newcaseTypeTag'");
    target.newcaseTypeTag = finder.castView(view, R.id.newcase_type_tag, "field 'newcaseTypeTag'");
    view = finder.findRequiredView(source, R.id.newcase_type_hint, "field 'newcaseTypeHint'");
    target.newcaseTypeHint = finder.castView(view, R.id.newcase_type_hint, "field 'newcaseTypeHint'");
    view = finder.findRequiredView(source, R.id.newcase_leixing_share_btn, "field 'newcaseLeixingShareBtn'");
    target.newcaseLeixingShareBtn = finder.castView(view, R.id.newcase_leixing_share_btn, "field 'newcaseLeixingShareBtn'");
    view = finder.findRequiredView(source, R.id.newcase_leixing_help_btn, "field 'newcaseLeixingHelpBtn'");
    target.newcaseLeixingHelpBtn = finder.castView(view, R.id.newcase_leixing_help_btn, "field 'newcaseLeixingHelpBtn'");
    view = finder.findRequiredView(source, R.id.newcase_isTuiguang, "field 'newcaseIsTuiguang'");
    target.newcaseIsTuiguang = finder.castView(view, R.id.newcase_isTuiguang, "field 'newcaseIsTuiguang'");
    view = finder.findRequiredView(source, R.id.newcase_jifenshow, "field 'newcaseJifenshow'");
    target.newcaseJifenshow = finder.castView(view, R.id.newcase_jifenshow, "field 'newcaseJifenshow'");
    view = finder.findRequiredView(source, R.id.newcase_isjifen_switch, "field 'newcaseIsjifenSwitch'");
    target.newcaseIsjifenSwitch = finder.castView(view, R.id.newcase_isjifen_switch, "field 'newcaseIsjifenSwitch'");
    view = finder.findRequiredView(source, R.id.newcase_submit, "field 'newcaseSubmit'");
    target.newcaseSubmit = finder.castView(view, R.id.newcase_submit, "field 'newcaseSubmit'");
    view = finder.findRequiredView(source, R.id.newcase_type_rl, "field 'newcase_type_rl'");
    target.newcase_type_rl = finder.castView(view, R.id.newcase_type_rl, "field 'newcase_type_rl'");
    view = finder.findRequiredView(source, R.id.newcase_whatjifen, "field 'newcase_whatjifen'");
    target.newcase_whatjifen = finder.castView(view, R.id.newcase_whatjifen, "field 'newcase_whatjifen'");
  }

  /**
   * After this runs, every bound field is null, so any code that still touches these views after
   * unbinding would hit a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.topBar = null;
    target.caseNewHlistview = null;
    target.newcaseZhusuEt = null;
    target.newcaseZhenduanEt = null;
    target.newcaseTypeTag = null;
    target.newcaseTypeHint = null;
    target.newcaseLeixingShareBtn = null;
    target.newcaseLeixingHelpBtn = null;
    target.newcaseIsTuiguang = null;
    target.newcaseJifenshow = null;
    target.newcaseIsjifenSwitch = null;
    target.newcaseSubmit = null;
    target.newcase_type_rl = null;
    target.newcase_whatjifen = null;
  }
}
