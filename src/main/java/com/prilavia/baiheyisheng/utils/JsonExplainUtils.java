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
        String state = JSON.parseObject(json).getString("response");
        return state;
    }
    //解析返回信息的错误信息
    public static String JsonErrorMsg(String json){
        String errorMsg = JSON.parseObject(JSON.parseObject(json).getString("error")).getString("text");
        return errorMsg;
    }
    //解析返回信息点赞的时候的返回值
    public static String getDigCount(String json){
        String Count = JSON.parseObject(json).getJSONObject("true").getString("text");
        return Count;
    }

    //获取评论的list
    public static List<commentBean> getCommentsInfo(String json) {
        List<commentBean> clist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), commentBean.class);
        return clist;
    }

    //获取发现详情的list
    public static List<FindBean> getFindsList(String json) {
        List<FindBean> clist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), FindBean.class);
        return clist;
    }

    //获取评论的详情
    public static commentDetailBean getCommentsDetail(String json) {
        return JSON.parseObject(JSON.parseObject(json).getString("true"), commentDetailBean.class);
    }
    public static DoctorBean getDoctorInfo(String json) {
        return JSON.parseObject(JSON.parseObject(json).getString("true"), DoctorBean.class);
    }
    public static List<DoctorBean> getListDoctorInfos(String json) {
        List<DoctorBean> dlist = JSONArray.parseArray(JSON.parseObject(json).getString("true"),DoctorBean.class);
        return dlist;
    }


    public static List<PositionBean> getPositionList(String json) {
        List<PositionBean> plist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), PositionBean.class);
        return plist;
    }

    public static List<DepartmentBean> getDepartmentList(String json) {
        List<DepartmentBean> plist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), DepartmentBean.class);
        return plist;
    }

    public static List<ProvinceBean> getProvinceList(String json) {
        List<ProvinceBean> plist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), ProvinceBean.class);
        return plist;
    }
    public static List<HospitalAndSchoolBean> getHospitalList(String json) {
        List<HospitalAndSchoolBean> plist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), HospitalAndSchoolBean.class);
        return plist;
    }

    //获取心情列表
    public static List<moodBean> getmoodList(String json){
        List<moodBean> plist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), moodBean.class);
        return plist;
    }

    //获取今天心情
    public static moodBean getTodaymood(String json,String trueOrOk){
        JSONObject jsonObj = JSONObject.parseObject(json);
        moodBean mb =JSONObject.parseObject(jsonObj.getString(trueOrOk), moodBean.class);
        return mb;
    }

    //获取系统信息列表
    public static List<SystemMessageBean> getSystemMessage(String json) {
        List<SystemMessageBean> plist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), SystemMessageBean.class);
        return plist;
    }

    //获取系统信息详情
    public static SystemMessageBean getSystemMessageDetail(String json){
        SystemMessageBean mb =JSONObject.parseObject(JSON.parseObject(json).getString("true"), SystemMessageBean.class);
        return mb;
    }

    //获取评论提醒信息列表
    public static List<commentNotifyBean> getCommentsNotifyList(String json) {
        List<commentNotifyBean> clist = JSONArray.parseArray(JSON.parseObject(json).getString("true"), commentNotifyBean.class);
        return clist;
    }

    public static List<CaseBean> getCaseList(String json) {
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
