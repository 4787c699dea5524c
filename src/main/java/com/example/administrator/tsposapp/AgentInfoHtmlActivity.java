package com.example.administrator.tsposapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The policy page of sAgent for the current product (the product types without a native screen),
 * served by the server; nType 0 is the user's own policy, 1 a partner's. The page calls the app
 * through AndroidtoJs ("android").
 */
public class AgentInfoHtmlActivity extends BaseActivity {

    public static String sAgent = "";
    public static int nType;
    public static AgentInfoHtmlActivity agentInfoHtmlActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        InitToolbar();
        agentInfoHtmlActivity = this;

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new AndroidtoJs(), "android");
        webView.loadUrl(HttpUtils.BaseUrl + "page/agentInfo?agent=" + sAgent + "&type=" + Global.CurCompanyType + "&nType=" + nType);
    }

    @Override
    protected void onDestroy() {
        // AndroidtoJs forwards to every instance that is set.
        agentInfoHtmlActivity = null;
        super.onDestroy();
    }

    /** From the page (a background thread): opens the dialler with the number. */
    public void Call(final String phone) {
        runOnUiThread(new Runnable() {
            public void run() {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    @Override
    public void InitToolbar() {
        super.InitToolbar();
        ((TextView) findViewById(R.id.tvtitle)).setText(nType == 0 ? "我的政策" : "伙伴政策");
    }
}
