package com.prilavia.baiheyisheng.base;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.baiheyisheng.R;

/**
 * 积分商城：shows the mall page at the "url" extra, with the bar in the "navColor" / "titleColor"
 * extras. The page asks the app for things through links of the form duiba://&lt;event&gt;?..., which are
 * handed to the static creditsListener:
 * duiba://share?url=&amp;thumbnail=&amp;title=&amp;subtitle=, duiba://login, duiba://copyCode?code=,
 * duiba://localRefresh?credits=.
 */
public class CreditActivity extends Activity {

	/**
	 * 积分商城事件的监听，set by the screen that opens the mall
	 */
	public static CreditsListener creditsListener;

	/**
	 * Receives the mall page's events; each call gets the WebView that raised the event.
	 */
	public interface CreditsListener {
		void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

		void onLoginClick(WebView webView, String currentUrl);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String credits);
	}

	private WebView credit_wv;
	private TextView credit_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		credit_wv = (WebView) findViewById(R.id.credit_wv);
		credit_title = (TextView) findViewById(R.id.credit_title);
		Button credit_back = (Button) findViewById(R.id.credit_back);

		String navColor = getIntent().getStringExtra("navColor");
		String titleColor = getIntent().getStringExtra("titleColor");
		// A missing extra keeps the colors the layout sets.
		if (navColor != null) {
			findViewById(R.id.credit_nav).setBackgroundColor(Color.parseColor(navColor));
		}
		if (titleColor != null) {
			credit_title.setTextColor(Color.parseColor(titleColor));
			credit_back.setTextColor(Color.parseColor(titleColor));
		}
		credit_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		credit_wv.getSettings().setJavaScriptEnabled(true);
		credit_wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps navigation in this WebView: ordinary links
				// are loaded here, and duiba links are never loaded.
				if (url.startsWith("duiba://")) {
					onMallEvent(view, Uri.parse(url));
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		credit_wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				credit_title.setText(title);
			}
		});
		credit_wv.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 商城页面的事件交给 creditsListener
	 */
	private void onMallEvent(WebView view, Uri uri) {
		// With no listener set, mall events are dropped.
		if (creditsListener == null) {
			return;
		}
		String event = uri.getHost();
		if ("share".equals(event)) {
			creditsListener.onShareClick(view, uri.getQueryParameter("url"), uri.getQueryParameter("thumbnail"),
					uri.getQueryParameter("title"), uri.getQueryParameter("subtitle"));
		} else if ("login".equals(event)) {
			// Passes the address of the page being shown, not the duiba link.
			creditsListener.onLoginClick(view, view.getUrl());
		} else if ("copyCode".equals(event)) {
			creditsListener.onCopyCode(view, uri.getQueryParameter("code"));
		} else if ("localRefresh".equals(event)) {
			creditsListener.onLocalRefresh(view, uri.getQueryParameter("credits"));
		}
	}

	private void back() {
		if (credit_wv.canGoBack()) {
			credit_wv.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that it goes back a page before the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
