/*
 * Shows the user agreement page in a WebView with a toolbar for back, forward, opening the current
 * page in an external app, and reload. The four toolbar buttons start non-clickable. A
 * WebViewClient re-evaluates them on each page start, page finish and link click, so back and
 * forward follow the WebView history. The hardware Back key steps back through that history before
 * closing, and onResume and onPause report this screen to MobclickAgent.
 */
package com.mitarel.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitarel.android.R;
import com.mitarel.android.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends SuperActivity implements View.OnClickListener {

	// ---webview---
	// 浏览器
	WebView webView;
	ImageView prevButton, nextButton, browserButton, reloadButton;

	public String userAgreementUrl = "http://www.dinner-app.example/userAgreement.html";

	private String typeName;
	private long typeId;

	// 初始化控件
	private void initViews() {
		// ---title---
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back_but);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("用户协议");

		// ---webView---
		// 注册各个控件
		prevButton = (ImageView) findViewById(R.webview.prevBtn);
		nextButton = (ImageView) findViewById(R.webview.nextBtn);
		browserButton = (ImageView) findViewById(R.webview.browserBtn);
		reloadButton = (ImageView) findViewById(R.webview.reloadBtn);

		// 控件监听
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		browserButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);

		// 初始化 (after the listeners, which make a view clickable)
		prevButton.setClickable(false);
		nextButton.setClickable(false);
		browserButton.setClickable(false);
		reloadButton.setClickable(false);

		webView = (WebView) findViewById(R.webview.main);

		webView.loadUrl(userAgreementUrl);

		// The initial scale is a percentage relative to a 640-pixel-wide layout: on a 1080-wide
		// screen, 100 × 1080 / 640 = 168.75, which is truncated to 168.
		int x = (int) (100f * (AppConfig.screenWidth / 640f));
		webView.setInitialScale(x);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setButtons();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setButtons();
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				setButtons();
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			// 刷新按钮
			private void setButtons() {
				// Back and forward become clickable only when history exists in that direction;
				// browser and reload stay clickable from the first page event onward.
				if (webView.canGoBack()) {
					prevButton.setClickable(true);
				} else {
					prevButton.setClickable(false);
				}
				if (webView.canGoForward()) {
					nextButton.setClickable(true);
				} else {
					nextButton.setClickable(false);
				}
				browserButton.setClickable(true);
				reloadButton.setClickable(true);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// 获得网页的标题
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_but:
			finish();
			break;
		case R.webview.prevBtn:
			webView.goBack();
			break;
		case R.webview.nextBtn:
			webView.goForward();
			break;
		case R.webview.browserBtn:
			// Hands the current page URL to whatever app handles ACTION_VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(webView.getUrl()));
			startActivity(intent);
			break;
		case R.webview.reloadBtn:
			webView.reload();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);


		// typeId defaults to 0 when the launching intent carries no such extra.
		typeId = getIntent().getLongExtra("typeId", 0);

		// 初始化button
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the WebView history; only without history does it go to
			// super.onKeyDown, which closes the activity. Any other key returns false unhandled.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * MobclickAgent.onResume here and MobclickAgent.onPause in onPause sit in matching lifecycle
	 * callbacks, so each resume report is followed by a pause report.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
