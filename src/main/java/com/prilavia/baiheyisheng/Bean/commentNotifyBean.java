/*
 * Mutable holder for one reply notification, with a getter and setter per field. It records who
 * the notification is for and who it is from, its text, an is_niming flag, a time string and the
 * replying doctor's DoctorBean.
 */
package com.prilavia.baiheyisheng.Bean;

public class commentNotifyBean {

    private int uid;
    /**
     * The notification screen passes this value as the "id" extra when it opens
     * CaseDetailsActivity.
     */
    private int from_id;
    private String content;
    private int is_niming;
    private String ctime;
    /**
     * The notification list dereferences this without a null check, so each item shown there needs
     * it set.
     */
    private DoctorBean doctor_info;

    public commentNotifyBean(int uid, int from_id, String content, int is_niming, String ctime, DoctorBean doctor_info) {
        this.uid = uid;
        this.from_id = from_id;
        this.content = content;
        this.is_niming = is_niming;
        this.ctime = ctime;
        this.doctor_info = doctor_info;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_niming() {
        return is_niming;
    }

    public void setIs_niming(int is_niming) {
        this.is_niming = is_niming;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public DoctorBean getDoctor_info() {
        return doctor_info;
    }

    public void setDoctor_info(DoctorBean doctor_info) {
        this.doctor_info = doctor_info;
    }
    public commentNotifyBean() {
        super();
    }

}
