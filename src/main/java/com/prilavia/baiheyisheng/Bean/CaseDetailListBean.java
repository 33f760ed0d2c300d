/*
 * Holds one comment on a case as four independent fields with plain getters and setters and no
 * logic of its own, with the commenter nested as a full DoctorBean.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * 病例的一条评论：评论人 doctor_info、内容、时间、是否匿名（is_niming 1 为匿名）
 */
public class CaseDetailListBean {
    private String content;
    private String ctime;
    /**
     * Plain int, so a value that was never set reads as 0, which is not the anonymous value 1.
     */
    private int is_niming;
    /**
     * Null until set; getDoctor_info returns whatever was stored, unchanged.
     */
    private DoctorBean doctor_info;

    public CaseDetailListBean() {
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
