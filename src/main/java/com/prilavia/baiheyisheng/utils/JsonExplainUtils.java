/*
 * Reads server replies with fastjson. Every reply is a JSON object whose "response" field holds a
 * status string. The payload sits under the key "true", or under a key the caller names in
 * getTodaymood. Error replies carry an "error" object with a "text" field. Each getter parses the
 * whole reply, takes out one field and turns it into a String or into a bean or list of beans,
 * matched by field name.
 */
package com.prilavia.baiheyisheng.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.CaseBean;
import com.prilavia.baiheyisheng.Bean.CaseDetailBean;
import com.prilavia.baiheyisheng.Bean.DepartmentBean;
import com.prilavia.baiheyisheng.Bean.DoctorBean;
import com.prilavia.baiheyisheng.Bean.FindBean;
import com.prilavia.baiheyisheng.Bean.HospitalAndSchoolBean;
import com.prilavia.baiheyisheng.Bean.PositionBean;
import com.prilavia.baiheyisheng.Bean.ProvinceBean;
import com.prilavia.baiheyisheng.Bean.RedBagBean;
import com.prilavia.baiheyisheng.Bean.SystemMessageBean;
import com.prilavia.baiheyisheng.Bean.commentBean;
import com.prilavia.baiheyisheng.Bean.commentDetailBean;
import com.prilavia.baiheyisheng.Bean.commentNotifyBean;
import com.prilavia.baiheyisheng.Bean.moodBean;

import java.util.ArrayList;
import java.util.List;

public class JsonExplainUtils {
    //解析返回的信息
    public static String josnstate(String json){
        // Returns the status string, for example "true" for {"response":"true",...}. If the reply
        // has no "response" key, fastjson's getString returns null.
        return JSON.parseObject(json).getString("response");
    }
    //解析返回信息的错误信息
    public static String JsonErrorMsg(String json){
        // The "error" value is turned back into a string and parsed a second time. For
        // {"response":"error","error":{"text":"bad id"}} the result is "bad id".
        return JSON.parseObject(JSON.parseObject(json).getString("error")).getString("text");
    }
    //解析返回信息点赞的时候的返回值
    public static String getDigCount(String json){
        // The payload must be an object with a "text" field. For
        // {"response":"true","true":{"text":"12"}} the result is "12", which HttpUtils shows as
        // the button's count.
        return JSON.parseObject(json).getJSONObject("true").getString("text");
    }

    //获取评论的list
    public static List<commentBean> getCommentsInfo(String json) {
        // The "true" value is turned back into JSON text and parsed as an array of the given bean
        // class. The list getters below all work the same way, and differ only in the bean type.
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), commentBean.class);
    }

    //获取发现详情的list
    public static List<FindBean> getFindsList(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), FindBean.class);
    }

    //获取评论的详情
    public static commentDetailBean getCommentsDetail(String json) {
        // Single-object form of the same pattern: the "true" value must be a JSON object whose
        // keys match the bean's properties.
        return JSON.parseObject(JSON.parseObject(json).getString("true"), commentDetailBean.class);
    }
    public static DoctorBean getDoctorInfo(String json) {
        return JSON.parseObject(JSON.parseObject(json).getString("true"), DoctorBean.class);
    }
    public static List<DoctorBean> getListDoctorInfos(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"),DoctorBean.class);
    }


    public static List<PositionBean> getPositionList(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), PositionBean.class);
    }

    public static List<DepartmentBean> getDepartmentList(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), DepartmentBean.class);
    }

    public static List<ProvinceBean> getProvinceList(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), ProvinceBean.class);
    }
    public static List<HospitalAndSchoolBean> getHospitalList(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), HospitalAndSchoolBean.class);
    }

    //获取心情列表
    public static List<moodBean> getmoodList(String json){
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), moodBean.class);
    }

    //获取今天心情
    public static moodBean getTodaymood(String json,String trueOrOk){
        // The caller chooses the payload key, so one method serves replies that put the mood
        // object under different keys.
        JSONObject jsonObj = JSONObject.parseObject(json);
        return JSONObject.parseObject(jsonObj.getString(trueOrOk), moodBean.class);
    }

    //获取系统信息列表
    public static List<SystemMessageBean> getSystemMessage(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), SystemMessageBean.class);
    }

    //获取系统信息详情
    public static SystemMessageBean getSystemMessageDetail(String json){
        return JSONObject.parseObject(JSON.parseObject(json).getString("true"), SystemMessageBean.class);
    }

    //获取评论提醒信息列表
    public static List<commentNotifyBean> getCommentsNotifyList(String json) {
        return JSONArray.parseArray(JSON.parseObject(json).getString("true"), commentNotifyBean.class);
    }

    public static List<CaseBean> getCaseList(String json) {
        // The parsed items are copied into a new ArrayList, so the caller always receives an
        // ArrayList it can modify.
        List<CaseBean> clist = new ArrayList<CaseBean>();
        clist.addAll(JSONArray.parseArray(JSON.parseObject(json).getString("true"), CaseBean.class));
        return clist;
    }

    public static CaseDetailBean getCaseDetail(String json) {
        return JSONObject.parseObject(JSON.parseObject(json).getString("true"), CaseDetailBean.class);
    }
    public static RedBagBean getRedBagInfo(String json) {
        return JSONObject.parseObject(JSONObject.parseObject(json).getString("true"), RedBagBean.class);
    }
}
