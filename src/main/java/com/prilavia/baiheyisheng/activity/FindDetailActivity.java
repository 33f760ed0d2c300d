/*
 * Shows a web page whose address arrives as the "url" intent extra and lets the user share it
 * through the share SDK. The WebView runs JavaScript and keeps link clicks inside itself. The
 * page-finished and title callbacks copy the page title into the top bar and into Urltitle, and
 * the title callback also records the current URL in Weburl. The share button first asks the
 * share_faxian endpoint about the current URL. On a "true" state it picks a share title and opens
 * a board of five platforms, whose click handler shares Weburl cut before "userid".
 * onActivityResult passes results on to UMShareAPI so the SDK can complete its flows.
 */
package com.prilavia.baiheyisheng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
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
import com.prilavia.baiheyisheng.view.annotation.ViewInject;
import com.prilavia.baiheyisheng.view.annotation.ViewInjectUtils;
import com.prilavia.baiheyisheng.widget.TopBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindDetailActivity extends BaseActivity {
    @ViewInject(R.id.top_bar)
    private TopBar top_bar;
    @ViewInject(R.id.findDetail_wv)
    private WebView findDetail_wv;
    /**
     * Set to this in onCreate; used for the share toasts and for UMShareAPI.
     */
    private Context context;
    /**
     * Starts as the intent's url, then follows the page through onReceivedTitle; the share board
     * strips it at "userid".
     */
    private String Weburl;
    private WebChromeClient wvcc;
    /**
     * Share title, taken from the page title when a page finishes or from the share_faxian reply
     * before the board opens; null until one of these happens.
     */
    private String Urltitle;

    /*------------分享---------------*/
    UMImage image;
    /**
     * Platforms offered on the share board, in display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    /**
     * Reports each share outcome (success, failure or cancel) as a short toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context," 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context," 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context," 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform,SHARE_MEDIA share_media) {
            try {
                // Everything from the first "userid" on is dropped: a URL ending "?id=3&userid=7"
                // is shared ending "?id=3&", and a URL without "userid" is kept whole. A null
                // Weburl throws here and is caught below.
                String[] url_temp=Weburl.split("userid");
                // WeChat Moments shares use the page title as the title, while the other platforms
                // get a fixed title and carry the page title only as text.
                if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
                    new  ShareAction(FindDetailActivity.this).setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withText(Urltitle)
                            .withMedia(image)
                            .withTitle(Urltitle)
                            .withTargetUrl(url_temp[0])
                            .share();
                }else{
                    new  ShareAction(FindDetailActivity.this).setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withText(Urltitle)
                            .withMedia(image)
                            .withTitle("白鹤医生")
                            .withTargetUrl(url_temp[0])
                            .share();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /*------------分享---------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finddetail);

        ViewInjectUtils.inject(this);
        // context must be set before any share callback runs, and Weburl must be read before
        // initView loads it.
        context=this;
        Weburl=getIntent().getStringExtra("url");
        initView();
        event();
    }

    private void initView() {
        // The share thumbnail is built from constant.Realpic followed by "icon.png".
        image = new UMImage(this, constant.Realpic + "icon.png");
        findDetail_wv.setWebViewClient(new webViewClient());
        findDetail_wv.getSettings().setJavaScriptEnabled(true);
        // wvcc is still null here because event() runs after initView; the chrome client that is
        // actually used is installed in event().
        findDetail_wv.setWebChromeClient(wvcc);

        // The share button is made visible and wired to share(), which checks with the server
        // before the board opens.
        top_bar.getBar_btn_share().setVisibility(View.VISIBLE);
        top_bar.getBar_btn_share().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // Loading starts after the WebViewClient is in place, so the first page's links already
        // stay inside this view.
        findDetail_wv.loadUrl(Weburl);
    }
    /**
     * Returning true after loadUrl keeps each navigated link inside this WebView instead of
     * handing it to another app.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title is read after the load completes, so both the top bar and Urltitle follow
            // each page the user visits.
            top_bar.setTitle(view.getTitle());
            Urltitle=view.getTitle();
        }
    }

    private void event() {
        wvcc=new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Title changes also refresh Weburl, so sharing uses the page currently shown
                // rather than the URL the screen opened with.
                Weburl=view.getUrl();
                top_bar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        findDetail_wv.setWebChromeClient(wvcc);

        top_bar.getTitleleft_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives the results of the platform screens it launched.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs an active network. The request carries the WebView's current URL as the query
     * parameter "url", and the share board opens only if the reply allows it.
     */
    public void share(){
        if (HttpUtils.hasActiveNet(context)) {
            RequestParams params = new RequestParams(constant.INTERFACEURL + "share_faxian");
            params.addQueryStringParameter("url",findDetail_wv.getUrl());
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("LONGLONG", result);
                    String state = JsonExplainUtils.josnstate(result);
                    // Here success is the state "true", and the reply's "true" key holds the
                    // title; if that key is missing, the WebView's title is used instead.
                    if (state.equals("true")) {
                        String name=JSONObject.parseObject(result).getString("true");
                        if(name!=null){
                            Urltitle=name;
                        }else{
                            Urltitle=findDetail_wv.getTitle();
                        }
                        // The board opens only after a successful reply; the actual share is
                        // started in shareBoardlistener when a platform is tapped.
                        new  ShareAction(FindDetailActivity.this)
                                .setDisplayList(displaylist)
                                .setShareboardclickCallback(shareBoardlistener)
                                .open();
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
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    activitutils.MyToast(x.app(), "取消加载数据", false);
                }

                // No progress dialog is shown for this request, so nothing is dismissed here.
                @Override
                public void onFinished() {

                }
            });
        }else {
            activitutils.MyToast(context, "当前网络不可用...", false);
        }
    }
}
