/*
 * Shows the web page named by the "url" intent extra in a WebView, under a top bar whose back
 * button and the hardware back key step back through the WebView history before closing the
 * activity. Weburl tracks the page being shown: onCreate reads it, the web client overwrites it on
 * each navigation and page finish, and the share board builds its target link from it. The share
 * button's visibility is reset by isShareView and by the title callback on each history change.
 * Sharing first asks the server's share_ribao endpoint about the current URL, picks a title from
 * the reply or the page, then opens the share board.
 */
package com.prilavia.baiheyisheng.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.base.BaseActivity;
import com.prilavia.baiheyisheng.utils.HttpUtils;
import com.prilavia.baiheyisheng.utils.JsonExplainUtils;
import com.prilavia.baiheyisheng.utils.activitutils;
import com.prilavia.baiheyisheng.utils.constant;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WebViewActivity extends BaseActivity {
    private WebChromeClient wvcc;
    private boolean isShare;
    private String Urltitle;
    private TopBar top_bar;
    private WebView historymood_wv;
    private String Weburl;
    /**
     * Thumbnail attached to both share branches, taken from constant.Realpic plus "icon.png".
     */
    UMImage image = new UMImage(this, constant.Realpic+"icon.png");
    /**
     * Platforms offered on the share board, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
    };
    /**
     * Reports how a share ended with a short toast each for success, error and cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WebViewActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebViewActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebViewActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        // Only WEIXIN_CIRCLE uses Urltitle as the title; the others get a fixed title. Both add
        // type=1 to Weburl's query, so /a becomes /a?type=1 and /a?p=2 becomes /a?p=2&type=1.
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                new ShareAction(WebViewActivity.this).setPlatform(share_media)
                        .setCallback(umShareListener)
                        .withText(Urltitle)
                        .withMedia(image)
                        .withTitle(Urltitle)
                        .withTargetUrl(Weburl + (Weburl.contains("?") ? "&" : "?") + "type=1")
                        .share();
            } else {
                new ShareAction(WebViewActivity.this).setPlatform(share_media)
                        .setCallback(umShareListener)
                        .withText(Urltitle)
                        .withMedia(image)
                        .withTitle("示例应用")
                        .withTargetUrl(Weburl + (Weburl.contains("?") ? "&" : "?") + "type=1")
                        .share();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historymood);
        Weburl = getIntent().getStringExtra("url");
        // isShare defaults to false when the extra is absent.
        isShare = getIntent().getBooleanExtra("isShare", false);
        // initview must run before event, since event uses the WebView and top bar that initview
        // looks up.
        initview();
        event();
    }

    private void initview() {
        top_bar = (TopBar) findViewById(R.id.top_bar);
        historymood_wv = (WebView) findViewById(R.id.historymood_wv);
        // When isShare is not set, the button keeps the layout's visibility until a history change
        // re-evaluates it.
        if (isShare) {
            top_bar.getBar_btn_share().setVisibility(View.VISIBLE);
        }
        top_bar.getBar_btn_share().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from activities that the share SDK started back to UMShareAPI, so its
        // callbacks can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void event() {
        historymood_wv.setWebViewClient(new webViewClient());
        historymood_wv.getSettings().setJavaScriptEnabled(true);
        top_bar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShareView re-checks the button after the step back, and onPageFinished does so
                // again once that page loads.
                if (historymood_wv.canGoBack()) {
                    historymood_wv.goBack();
                    isShareView(historymood_wv);
                } else {
                    finish();
                }
            }
        });

        // Puts each page title in the top bar, and shows the share button only while history
        // exists, whatever isShare is.
        wvcc=new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                top_bar.setTitle(title);
                if (view.canGoBack()) {
                    top_bar.getBar_btn_share().setVisibility(View.VISIBLE);
                }else{
                    top_bar.getBar_btn_share().setVisibility(View.GONE);
                }
            }
        };
        historymood_wv.setWebChromeClient(wvcc);
        historymood_wv.loadUrl(Weburl);
        // Pages are always fetched from the network rather than the WebView cache.
        historymood_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        historymood_wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) //按键按下事件
                        && (keyCode == KeyEvent.KEYCODE_BACK)) { //按下后退键
                    if (historymood_wv.canGoBack()) { //历史记录存在的时候

                        // Unlike the top-bar handler, this checks the button before goBack, so it
                        // still sees the history as it was before the step; onPageFinished brings
                        // it up to date afterwards.
                        isShareView(historymood_wv);
                        historymood_wv.goBack(); //返回上一个记录，并且刷新画面
                        return true; //不再向系统传送事件
                    }
                }
                return false; //向系统传播事件来进行正常关闭事件
            }
        });
    }

    /**
     * With isShare set the button is always visible; otherwise it is visible only when the WebView
     * has history to go back to.
     */
    public void isShareView(WebView wv) {
        if (!isShare) {
            if (wv.canGoBack()) {
                top_bar.getBar_btn_share().setVisibility(View.VISIBLE);
            }else{
                top_bar.getBar_btn_share().setVisibility(View.GONE);
            }
        }else{
            top_bar.getBar_btn_share().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a network connection, then sends a GET to share_ribao with the WebView's current URL.
     * josnstate sorts the reply into "true", "error", "jsonerror" or anything else, and each gets
     * its own outcome.
     */
    public void share() {
        if (HttpUtils.hasActiveNet(this)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "share_ribao");
            params.addQueryStringParameter("url", historymood_wv.getUrl());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    if (state.equals("true")) {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // The title comes from the reply's field named "true"; if that field is
                        // missing the page title is used. Urltitle must be set before the board
                        // opens, because the board listener reads it.
                        String name=jsonObject.getString("true");
                        if (name!=null){
                            Urltitle=name;
                        }else{
                            Urltitle=historymood_wv.getTitle();
                        }

                        new ShareAction(WebViewActivity.this).setDisplayList(displaylist)
                                .setShareboardclickCallback(shareBoardlistener)
                                .open();
                    } else if (state.equals("error")) {
                        // Shows the server's own error message taken from the reply.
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
                    // A failed request shows the exception message in a long toast.
                    Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            activitutils.MyToast(this, "当前网络不可用...", false);
        }
    }


    /**
     * tel: links go to the system through ACTION_VIEW. Every other URL is loaded here, and each
     * page that finishes loading (also one gone back to) is stored in Weburl, so later shares
     * target the page shown.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {

                // Hands the number to whatever activity handles ACTION_VIEW for tel: links,
                // without loading it in the WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);


            } else {
                view.loadUrl(url);
                // Weburl is updated on navigation, so a share made before the page finishes
                // already targets the new address.
                Weburl = url;
            }
            //返回true  不会用默认的浏览器加载
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Also catches pages reached by goBack, which do not pass through
            // shouldOverrideUrlLoading.
            Weburl = url;
            top_bar.setTitle(view.getTitle());
            isShareView(view);
        }
    }
}
