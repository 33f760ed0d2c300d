/*
 * Mirrors one doctor record field for field, with one getter and setter per field and no logic, so
 * a JSON parser can fill it by key name. LoginActivity parses the login response's "true" object
 * into it. The login flow then uses phone as the chat account id and password as the chat
 * password. DemoHXSDKHelper copies the profile fields into a User contact and joins name, picture,
 * hospital, keshi and zhicheng into a friend-request record. Numeric fields are ints, so keys
 * missing from the response leave them at 0.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * 医生资料：get_doctor_info、get_doctor_info_by_phone 等接口 "true" 中的医生，各列表里的 doctor_info。
 */
public class DoctorBean {

    private int id;
    /**
     * Doubles as the chat account id: LoginActivity logs in with it, and friend maps are keyed by
     * phone.
     */
    private String phone;
    /**
     * Passed unchanged as the chat login password after the server login succeeds.
     */
    private String password;
    private String name;
    /**
     * Copied into a contact's avatar and into the friend-request record by DemoHXSDKHelper.
     */
    private String picture;
    private String hospital;
    private int hospital_id;
    /**
     * The department name and its numeric id are kept separately; only the name is copied into
     * contacts and request records.
     */
    private String keshi;
    private int keshi_id;
    private String zhicheng;
    private String school;
    private int credits;
    private int is_approved;
    private String license1;
    private String license2;
    private String ecard;
    /**
     * Copied into the contact that is created when a friend request is agreed.
     */
    private int tocao_count;
    private String nick_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getHospital_id() {
        return hospital_id;
    }

    public void setHospital_id(int hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getKeshi() {
        return keshi;
    }

    public void setKeshi(String keshi) {
        this.keshi = keshi;
    }

    public int getKeshi_id() {
        return keshi_id;
    }

    public void setKeshi_id(int keshi_id) {
        this.keshi_id = keshi_id;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public void setZhicheng(String zhicheng) {
        this.zhicheng = zhicheng;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public int getIs_approved() {
        return is_approved;
    }

    public void setIs_approved(int is_approved) {
        this.is_approved = is_approved;
    }

    public String getLicense1() {
        return license1;
    }

    public void setLicense1(String license1) {
        this.license1 = license1;
    }

    public String getLicense2() {
        return license2;
    }

    public void setLicense2(String license2) {
        this.license2 = license2;
    }

    public String getEcard() {
        return ecard;
    }

    public void setEcard(String ecard) {
        this.ecard = ecard;
    }

    public int getTocao_count() {
        return tocao_count;
    }

    public void setTocao_count(int tocao_count) {
        this.tocao_count = tocao_count;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
