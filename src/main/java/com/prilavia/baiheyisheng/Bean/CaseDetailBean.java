package com.prilavia.baiheyisheng.Bean;

import java.util.List;

/**
 * 病例详情：case_detail 返回的 "true"，带全部评论 comment_list
 */
public class CaseDetailBean {
    private String zhusu;
    private String zhenduan;
    private int is_help;
    private int image_count;
    private DoctorBean doctor_info;
    private List<String> image;
    private List<String> tag;
    private List<CaseDetailListBean> comment_list;

    public CaseDetailBean() {
    }

    public String getZhusu() {
        return zhusu;
    }

    public void setZhusu(String zhusu) {
        this.zhusu = zhusu;
    }

    public String getZhenduan() {
        return zhenduan;
    }

    public void setZhenduan(String zhenduan) {
        this.zhenduan = zhenduan;
    }

    public int getIs_help() {
        return is_help;
    }

    public void setIs_help(int is_help) {
        this.is_help = is_help;
    }

    public int getImage_count() {
        return image_count;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    public DoctorBean getDoctor_info() {
        return doctor_info;
    }

    public void setDoctor_info(DoctorBean doctor_info) {
        this.doctor_info = doctor_info;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public List<CaseDetailListBean> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<CaseDetailListBean> comment_list) {
        this.comment_list = comment_list;
    }
}
