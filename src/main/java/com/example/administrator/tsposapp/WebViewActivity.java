/*
 * Shows one fixed document chosen by the static nType, which is set before the activity starts.
 * Most values load a web page in the WebView, while 3 loads an image into a scrolling ImageView
 * through Glide. onCreate calls InitToolbar first, because that is where mTvTitle is found before
 * the branches set it.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView mTvBack, mTvTitle;
    private ScrollView picView;
    private ImageView ivPic;
    /**
     * Read once in onCreate. Values other than 1, 2, 3, 4, 6 and 7, including the default 0, load
     * nothing and leave the title and both views as the layout defines them.
     */
    public static int nType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        InitToolbar();
        webView = (WebView) findViewById(R.id.webview);
        picView = (ScrollView) findViewById(R.id.picview);
        ivPic = (ImageView) findViewById(R.id.pic);

        // A wide viewport with overview mode scales a page to fit the screen width, with built-in
        // zoom to enlarge it. JavaScript and DOM storage are on so scripted pages run.
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a client keeps link navigation inside this WebView rather than handing it to
        // another app; the page-finished override only calls through.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Each web branch shows the WebView and hides the picture view; types 2 and 4 load the
        // same page under different titles.
        if (nType == 1) {
            webView.loadUrl("http://docs.example/doc/展业守则.htm");
            mTvTitle.setText("展业守则");
            picView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        } else if (nType == 2) {
            webView.loadUrl("http://docs.example/doc/销售协议.htm");
            mTvTitle.setText("销售协议");
            picView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        } else if (nType == 3) {
            // Type 3 shows a picture, which Glide loads off the main thread, in the scroll view and
            // hides the web view.
            mTvTitle.setText("市场政策");
            picView.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://docs.example/doc/policy.png").into(ivPic);
            webView.setVisibility(View.INVISIBLE);
        } else if (nType == 4) {
            webView.loadUrl("http://docs.example/doc/销售协议.htm");
            mTvTitle.setText("服务协议和隐私政策");
            picView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        } else if (nType == 6) {
            mTvTitle.setText("服务协议");
            webView.loadUrl("http://docs.example/doc/user.htm");
            picView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        } else if (nType == 7) {
            mTvTitle.setText("隐私协议");
            webView.loadUrl("http://docs.example/doc/privacy.htm");
            picView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grows the toolbar's height and top padding by the status bar height so its content sits
     * below the status bar, wires the back label to finish the screen, and finds the title view
     * that onCreate needs.
     */
    public void InitToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.layouttoolbar);
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        toolbar.setLayoutParams(layoutParams);
        setSupportActionBar(toolbar);
        mTvBack = (TextView) findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tvtitle);
    }
}
