package com.example.administrator.tsposapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * The current product's page for the user's agent (the product types without native screens),
 * served by the server. The page calls the app through AndroidtoJs ("android"): freshView, Call and
 * sendToAlipay.
 */
public class HtmlActivity extends BaseActivity {

    public static HtmlActivity htmlActivity;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        InitToolbar();
        htmlActivity = this;

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new AndroidtoJs(), "android");
        webView.loadUrl(HttpUtils.BaseUrl + "page/home?agent=" + Global.Agent + "&type=" + Global.CurCompanyType);
    }

    @Override
    protected void onDestroy() {
        htmlActivity = null;
        super.onDestroy();
    }

    // The bridge's calls arrive on a background thread.
    public void FreshView() {
        runOnUiThread(new Runnable() {
            public void run() {
                webView.reload();
            }
        });
    }

    public void Call(final String phone) {
        runOnUiThread(new Runnable() {
            public void run() {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    /** Hands the signed order to Alipay; its result is toasted and the page reloaded to show the order's state. */
    public void sendToAlipay(final String paySign) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 0x1101;
                msg.obj = new PayTask(HtmlActivity.this).payV2(paySign, true);
                myhandler.sendMessage(msg);
            }
        }.start();
    }

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1101) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                // 9000 is Alipay's "paid".
                if (PublicFunction.GetMapValue(result, "resultStatus").equals("9000")) {
                    PublicFunction.showToast(HtmlActivity.this, "支付成功", true);
                } else {
                    PublicFunction.showToast(HtmlActivity.this, PublicFunction.GetMapValue(result, "memo"), true);
                }
                webView.reload();
            }
        }
    };

    @Override
    public void InitToolbar() {
        super.InitToolbar();
        ((TextView) findViewById(R.id.tvtitle)).setText(Global.CurCompany);
    }
}
