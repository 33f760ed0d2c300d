/*
 * Shows a paged list of cases under a banner header, inside a pull-to-refresh layout, with a
 * dismissible notice bar for unread replies. Every full load first asks for the reply count and
 * banner images. If that succeeds, it asks for page one of the list; scrolling to the end asks for
 * the page held in pageCount. Network callbacks hand parsed lists to mHandler, which replaces or
 * appends the adapter data. pageCount moves forward only when a page holds at least ten items. The
 * onActivityCreated order matters: initView finds the views that event wires up, and event builds
 * the adapter and dialog that initData and the handler use.
 */
package com.prilavia.baiheyisheng.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.Bean.BannerBean;
import com.prilavia.baiheyisheng.Bean.CaseBean;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.activity.CaseCommentNotifyActivity;
import com.prilavia.baiheyisheng.activity.NewCaseActivity;
import com.prilavia.baiheyisheng.adapter.CaseListAdapter;
import com.prilavia.baiheyisheng.base.BaseFragment;
import com.prilavia.baiheyisheng.fx.others.LocalUserInfo;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.views.Banner;
import com.prilavia.baiheyisheng.views.refreshLayout;
import com.prilavia.baiheyisheng.widget.GuideCaseDialog;
import com.prilavia.baiheyisheng.widget.LoadListView;
import com.prilavia.baiheyisheng.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
* 病例列表*/
public class CaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadListView.ILoadListener, View.OnClickListener {
    private View view;
    private TopBar topbar;
    private LoadListView case_listview;
    private refreshLayout case_refresh;
    /**
     * The next page to request, starting at 1. It is reset to 1 by every full reload and advanced
     * only in mHandler.
     */
    private int pageCount = 1;
    private CaseListAdapter adapter;
    private List<CaseBean> datas;
    private Banner case_banner;
    /**
     * Stays true until the first successful count response has filled the banner, so the banner
     * images are loaded only once.
     */
    private boolean isFrishBanner = true;
    /**
     * True while a pull-to-refresh chain is running. It is cleared by the REFRESH message and by
     * every failure path of both requests.
     */
    public boolean isRefresh;
    public boolean isLoading;
    private RelativeLayout hasCaseComment_rl;
    private TextView hasCaseComment_tv;
    private Button hasCaseComment_close;
    /**
     * The persisted guide flag, read in event(). A value of 0 means the guide dialog has not been
     * shown yet.
     */
    private int isFristOpen;
    private GuideCaseDialog guideCaseDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_caselist, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        event();
        initData();
    }

    /**
     * 显示／隐藏Fragment时会被调用
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The guide appears the first time the fragment changes from hidden to shown and the
        // stored flag is 0. The flag is then set to 1 both in memory and in LocalUserInfo, so the
        // guide never appears again. This relies on event() having already created
        // guideCaseDialog.
        if (!hidden&& isFristOpen==0){
            isFristOpen=1;
            guideCaseDialog.showDialog();
            LocalUserInfo.getInstance(mContext).setUserInfo("isFristOpenCase",1);
        }
        super.onHiddenChanged(hidden);
    }

    private void event() {
        topbar.setTitle("微病例");
        topbar.getTitleleft_back().setVisibility(View.GONE);
        topbar.getComment_new_btn().setVisibility(View.VISIBLE);
        topbar.getComment_new_btn().setOnClickListener(this);

        // The adapter starts with an empty list. Later pages reach it only through updateData and
        // addData in mHandler.
        datas=new ArrayList<>();
        // Must be read here, before any onHiddenChanged call, so that it can gate the guide
        // dialog.
        isFristOpen = LocalUserInfo.getInstance(mContext).getUserInfoInt("isFristOpenCase");
        adapter = new CaseListAdapter(mContext,datas);
        guideCaseDialog=new GuideCaseDialog(getActivity());

        case_listview.setAdapter(adapter);
        // Registers this fragment as the LoadListView's listener, so reaching the list end calls
        // onLoad.
        case_listview.setInterface(CaseListFragment.this);
        case_refresh.setProgressBackgroundColorSchemeResource(R.color.color2);
        case_refresh.setColorSchemeResources(R.color.common_green);
        case_refresh.setOnRefreshListener(this);

        hasCaseComment_close.setOnClickListener(this);
        hasCaseComment_rl.setOnClickListener(this);

        case_listview.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    private void initView() {
        topbar = (TopBar) view.findViewById(R.id.top_bar);
        case_listview = (LoadListView) view.findViewById(R.id.case_listview);
        case_refresh = (refreshLayout) view.findViewById(R.id.case_refresh);
        hasCaseComment_rl = (RelativeLayout) view.findViewById(R.id.hasCaseComment_rl);
        hasCaseComment_tv = (TextView) view.findViewById(R.id.hasCaseComment_tv);
        hasCaseComment_close = (Button) view.findViewById(R.id.hasCaseComment_close);

        // This local variable shadows the field. The banner header is inflated without a parent
        // and added as a list header, so it scrolls with the cases.
        View view = LayoutInflater.from(mContext).inflate(R.layout.banner_header, null);
        case_banner = (Banner) view.findViewById(R.id.case_banner);
        case_listview.addHeaderView(view);

        case_banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Autoplay pauses while a finger drags the banner and resumes when the finger
                // lifts. Returning false lets the banner still handle the touch itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        case_banner.isAutoPlay = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        case_banner.isAutoPlay = false;
                        break;
                }
                return false;
            }
        });


    }

    /*
   * 所有数据的初始化和刷新
   * */
    public void initData() {
        // Only pageCount is reset here; isRefresh is left alone. The chain continues through
        // getCommentLastCount, which calls getCaseList(true) on success.
        pageCount = 1;
    getCommentLastCount();
}

    /**
     * These are the message codes that getCaseList uses to tell mHandler whether to replace or
     * append the list.
     */
    private final int REFRESH = 1;
    private final int LOAD = 2;
    /**
     * Built while the fragment is constructed, so it runs on that thread's looper. All adapter and
     * list-view changes from network results happen here.
     */
    private Handler mHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    adapter.updateData((List<CaseBean>) msg.obj);
                    isRefresh = false;
                    case_listview.loadComplete();
                    // Clearing this first re-enables loading more pages after an earlier load
                    // reached the end. It is set back to true only if this first page is short.
                    case_listview.isHaveData = false;
                    dissmisRefresh();
                    // Example: a refresh returns 10 items, so pageCount goes from 1 to 2 and the
                    // next scroll asks for page 2. If it returns 7 items, pageCount stays at 2 and
                    // the list is marked as ending.
                    if (((List<CaseBean>) msg.obj).size() >= 10) {
                        pageCount += 1;
                    } else {
                        case_listview.isHaveData = true;
                    }
                    break;

                case LOAD:
                    // An empty page only marks the end of the list. The adapter and pageCount are
                    // left unchanged.
                    if (((List<CaseBean>) msg.obj).size() > 0) {
                        adapter.addData((List<CaseBean>) msg.obj);
                        isLoading = false;
                        dissmisRefresh();
                        case_listview.loadComplete();
                        //如果返回的数据小于10就是加载完毕
                        if (((List<CaseBean>) msg.obj).size() >= 10) {
                            pageCount += 1;
                        } else {
                            case_listview.isHaveData = true;
                        }

                    } else {
                        case_listview.isHaveData = true;
                    }
                    break;
            }
            return false;
        }
    });


    //结束刷新和加载效果
    private void dissmisRefresh() {
        // A zero delay still queues the spinner stop behind the work already on the view's queue,
        // rather than running it inline.
        case_refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                case_refresh.setRefreshing(false);
            }
        }, 0);
    }

    @Override
    public void onRefresh() {
        // The check runs 1.5 s after the pull. If a refresh is already running, this pull only
        // hides its spinner. Otherwise it restarts from page 1 through the same chain that
        // initData uses.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRefresh) {
                    isRefresh = true;
                    pageCount = 1;
                    getCommentLastCount();
                } else {
                    dissmisRefresh();
                }
            }
        }, 1500);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hasCaseComment_rl:
                // Tapping the bar hides it with a fade and opens the reply-notification screen.
                // The close button below only hides the bar.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                hasCaseComment_rl.startAnimation(animation);
                hasCaseComment_rl.setVisibility(View.GONE);
                activitutils.changeviewNewTask(getActivity(), CaseCommentNotifyActivity.class, null);

                break;
            case R.id.hasCaseComment_close:
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                hasCaseComment_rl.startAnimation(animation2);
                hasCaseComment_rl.setVisibility(View.GONE);

                break;
            case R.id.comment_new_btn:
                // Only an "is_approved" value of 2 may post a new case; any other value gets the
                // dialog instead. Request code 20 is the one onActivityResult treats as "case
                // posted".
                if (LocalUserInfo.getInstance(mContext).getUserInfoInt("is_approved")==2){
                    //发布病例
                    Intent intent=new Intent(mContext, NewCaseActivity.class);
                    startActivityForResult(intent,20);
                }else {
                    activitutils.ShowDialog(getActivity());
                }
                break;

        }
    }

    /**
     * The parameter, not the field, decides whether the result replaces the list or is appended.
     * The request uses the current pageCount, so callers must set it first. On failure the only
     * effects are a toast and the end of a refresh, and pageCount is unchanged, so the next load
     * asks for the same page.
     */
    public void getCaseList(final boolean isRefresh) {
        if (HttpUtils.hasActiveNet(mContext)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_case_list");

            params.addBodyParameter("p", "" + pageCount);

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // JsonExplainUtils.josnstate reduces the response to one of "true", "error" or
                    // "jsonerror". Any other value is treated as a network problem.
                    final String state = JsonExplainUtils.josnstate(result);

                    if (state.equals("true")) {
                        Log.d("LONGLONG",""+pageCount);
                        Message msg = mHandler.obtainMessage();
                        // Both branches parse the response the same way. Only the message code
                        // differs, and it decides whether mHandler replaces or appends the list.
                        if (isRefresh) {
                            msg.what = REFRESH;
                            msg.obj = JsonExplainUtils.getCaseList(result);
                        } else {
                            msg.what = LOAD;
                            msg.obj = JsonExplainUtils.getCaseList(result);
                        }

                        mHandler.sendMessage(msg);
                    } else if (state.equals("error")) {
                        String msg = JsonExplainUtils.JsonErrorMsg(result);
                        activitutils.MyToast(x.app(), msg, false);
                    } else if (state.equals("jsonerror")) {
                        activitutils.MyToast(x.app(), "json解析失败", false);
                    } else {
                        activitutils.MyToast(x.app(), "网络异常", false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(mContext, "取消加载数据", false);
                }

                @Override
                public void onFinished() {
                    // A refresh that ends without a list (an error state, error or cancel) is
                    // over too: the spinner stops and the next pull may refresh again.
                    if (isRefresh) {
                        CaseListFragment.this.isRefresh = false;
                        dissmisRefresh();
                    }
                }
            });
        } else {
            activitutils.MyToast(mContext, "当前网络不可用...", false);
        }
    }

    public void getCommentLastCount() {
        if (HttpUtils.hasActiveNet(mContext)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "get_last_count2");
            // The user id comes from LocalUserInfo, so the server counts replies for the logged-in
            // user.
            params.addBodyParameter("uid", "" + LocalUserInfo.getInstance(mContext).getUserInfoInt("id"));

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Any state but "true" (an error body has no "true" entry) ends the refresh here.
                    String state = JsonExplainUtils.josnstate(result);
                    if (!state.equals("true")) {
                        activitutils.MyToast(x.app(), state.equals("error") ? JsonExplainUtils.JsonErrorMsg(result) : "网络异常", false);
                        isRefresh = false;
                        dissmisRefresh();
                        return;
                    }
                    // The "true" entry holds a JSON string, so it is parsed a second time to reach
                    // "last_count" and "lunbo_list".
                    JSONObject json = JSONObject.parseObject(JSONObject.parseObject(result).getString("true"));

                    int count = json.getIntValue("last_count");
                    // A count of zero leaves the bar as it is, so a bar that is already showing
                    // stays with its old text. A positive count fades the bar in only if it is
                    // hidden; otherwise only the text changes.
                    if (count > 0) {
                        if (hasCaseComment_rl.getVisibility() == View.GONE) {
                            Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

                            hasCaseComment_rl.startAnimation(animation1);
                            hasCaseComment_rl.setVisibility(View.VISIBLE);
                            hasCaseComment_tv.setText(count + "条病例回复通知");
                        } else {
                            hasCaseComment_tv.setText(count + "条病例回复通知");
                        }

                    }

                    if (isFrishBanner) {
                        // The "lunbo_list" array is mapped to BannerBean objects for the banner.
                        case_banner.setImagesUrl(JSONArray.parseArray(json.getString("lunbo_list"), BannerBean.class));
                        isFrishBanner = false;
                    }

                    // The case list loads only after this request succeeds. If it errors, no list
                    // request is made and the refresh ends.
                    getCaseList(true);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The refresh flag and spinner are reset here and in onCancelled. This
                    // request's onFinished does nothing, so these handlers have to clean up
                    // themselves.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    isRefresh = false;
                    dissmisRefresh();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    activitutils.MyToast(mContext, "取消加载数据", false);
                    isRefresh = false;
                    dissmisRefresh();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Without a network, neither request is sent. The refresh ends at once so the next
            // pull can try again.
            activitutils.MyToast(mContext, "当前网络不可用...", false);
            isRefresh = false;
            dissmisRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except cancel reloads from page 1, so a newly posted case appears at the top.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 20:
                    //更新发布病例列表
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onLoad() {
        // 1.5 s after the end of the list is reached, this appends the page held in pageCount. It
        // is skipped while isLoading is true.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    getCaseList(false);
                }
            }
        }, 1500);
    }
}
