package com.evralix.mvp_view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.mvp_view.base.BaseActivity;

/**
 * The vendor's online shop (My tab, shop row), shown in a WebView; links stay in the page, back
 * goes back in the page history first. The views are built in code.
 */
public class GduShopActivity extends BaseActivity implements View.OnClickListener {

    /** Shop page of the vendor (placeholder host, like the other vendor addresses in WebUrlConfig). */
    static final String SHOP_URL = "http://shop.vendor.example/";

    private ImageView iv_back;
    private TextView tv_title;
    private ProgressBar pb_loading;
    private WebView webView;

    @Override
    public int getContentView() {
        return 0;
    }

    /**
     * This screen has no layout file: BaseActivity's setContentView(getContentView()) gets the
     * views built here.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (layoutResID != 0) {
            super.setContentView(layoutResID);
            return;
        }
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.BLACK);
        titleBar.setPadding(pad, pad, pad, pad);
        iv_back = new ImageView(this);
        iv_back.setImageResource(android.R.drawable.ic_media_previous);
        titleBar.addView(iv_back, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        tv_title = new TextView(this);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(16);
        tv_title.setGravity(Gravity.CENTER);
        titleBar.addView(tv_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);
        pb_loading = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        pb_loading.setMax(100);
        root.addView(pb_loading, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pad / 2));
        webView = new WebView(this);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    public void findViews() {
        // Built in setContentView.
    }

    @Override
    public void initViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                tv_title.setText(view.getTitle());
                pb_loading.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_loading.setProgress(newProgress);
            }
        });
        webView.loadUrl(SHOP_URL);
    }

    @Override
    public void initLisenter() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
