/*
 * Holds one tocao as it appears in a list: author ids, name, text, optional image, vote counts,
 * reply count, time, the reader's own vote and an anonymity flag, plus the author's DoctorBean.
 * commentDetailBean extends it with a reply list, so a detail response fills these same fields
 * plus the replies.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * One tocao as listed by get_tocao_list and get_tocao_list_by_id. is_dig is the reader's own vote
 * (1 ding, 2 cai); image and doctor_info may be null.
 */
public class commentBean {

    /**
     * id identifies the tocao itself; uid is a separate int kept alongside it.
     */
    private int id;
    private int uid;
    private String tocao_name;
    private String content;
    private String image;
    /**
     * Running totals of ding and cai votes; nothing in this class keeps them in step with is_dig.
     */
    private int ding;
    private int cai;
    /**
     * Reply count as sent by the server; it is not derived from any list here.
     */
    private int comment;
    private String ctime;
    /**
     * The int default 0 matches neither 1 nor 2, so an unset value reads as no vote.
     */
    private int is_dig;
    private int is_niming;
    private DoctorBean doctor_info;

    public commentBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDing() {
        return ding;
    }

    public void setDing(int ding) {
        this.ding = ding;
    }

    public int getCai() {
        return cai;
    }

    public void setCai(int cai) {
        this.cai = cai;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getIs_dig() {
        return is_dig;
    }

    public void setIs_dig(int is_dig) {
        this.is_dig = is_dig;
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
