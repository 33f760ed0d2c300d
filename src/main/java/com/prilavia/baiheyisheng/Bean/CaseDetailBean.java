/*
 * Adds one comment list to the fields inherited from CaseBean; the list is null until
 * setComment_list is called, so readers must check it before iterating.
 */
package com.prilavia.baiheyisheng.Bean;

import java.util.List;

/**
 * 病例详情：case_detail 返回的 "true"，即一条病例，带全部评论 comment_list
 */
public class CaseDetailBean extends CaseBean {
    private List<CaseDetailListBean> comment_list;

    public CaseDetailBean() {
    }

    public List<CaseDetailListBean> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<CaseDetailListBean> comment_list) {
        this.comment_list = comment_list;
    }
}
