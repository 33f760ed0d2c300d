package com.prilavia.baiheyisheng.Bean;

import java.util.List;

/**
 * One tocao as answered by tocao_detail: the fields of a listed tocao, with its replies in comment_list.
 */
public class commentDetailBean extends commentBean {

    private List<CommentDetailListBean> comment_list;

    public commentDetailBean() {
    }

    public List<CommentDetailListBean> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<CommentDetailListBean> comment_list) {
        this.comment_list = comment_list;
    }

}
