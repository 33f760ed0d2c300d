/*
 * Holds one reply under a tocao: the tocao's name, the reply text and time, an anonymity flag and
 * the replying doctor, each behind a plain getter and setter. commentDetailBean keeps a list of
 * these as its comment_list, so a detail response fills one of these for each reply.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * One reply in a tocao's comment_list.
 */
public class CommentDetailListBean {

    private String tocao_name;
    private String content;
    private String ctime;
    /**
     * Anonymity flag; as an int it holds 0 until set.
     */
    private int is_niming;
    /**
     * Null until set; the getter hands back the stored object itself.
     */
    private DoctorBean doctor_info;

    public CommentDetailListBean() {
    }

    public String getTocao_name() {
        return tocao_name;
    }

    public void setTocao_name(String tocao_name) {
        this.tocao_name = tocao_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getIs_niming() {
        return is_niming;
    }

    public void setIs_niming(int is_niming) {
        this.is_niming = is_niming;
    }

    public DoctorBean getDoctor_info() {
        return doctor_info;
    }

    public void setDoctor_info(DoctorBean doctor_info) {
        this.doctor_info = doctor_info;
    }

}
