/*
 * Mutable holder for one case record, reached only through a getter and setter per field plus an
 * all-fields constructor and an empty one. No method validates, copies or derives anything, so
 * each value reads back exactly as it was stored. A case's doctor details sit in a nested
 * DoctorBean rather than in flat fields.
 */
package com.prilavia.baiheyisheng.Bean;

import java.util.List;

public class CaseBean {
    private int id;
    private int uid;
    private String zhusu;
    private String zhenduan;
    private int is_help;
    private int is_spread;
    private int view;
    private String comment;
    private String ctime;
    /**
     * Stored on its own and never computed from image, so nothing here keeps it equal to
     * image.size(); each may be set independently.
     */
    private int image_count;
    /**
     * Null after the no-argument constructor until set, so callers that read doctor fields must
     * set it first.
     */
    private DoctorBean doctor_info;
    /**
     * The list reference itself is kept, so later changes made by whoever passed it in show
     * through getImage and getTag as well.
     */
    private List<String> image;
    private List<String> tag;

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public CaseBean(int id, int uid, String zhusu, String zhenduan, int is_help, int is_spread, int view, String comment, String ctime, int image_count, DoctorBean doctor_info, List<String> image, List<String> tag) {
        this.id = id;
        this.uid = uid;
        this.zhusu = zhusu;
        this.zhenduan = zhenduan;
        this.is_help = is_help;
        this.is_spread = is_spread;
        this.view = view;
        this.comment = comment;
        this.ctime = ctime;
        this.image_count = image_count;
        this.doctor_info = doctor_info;
        this.image = image;
        this.tag = tag;
    }

    /**
     * Leaves every int at 0 and every String, list and doctor_info reference null until setters
     * run.
     */
    public CaseBean() {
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

    public int getIs_spread() {
        return is_spread;
    }

    public void setIs_spread(int is_spread) {
        this.is_spread = is_spread;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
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


}
