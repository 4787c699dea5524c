/*
 * Exposes page-callable methods via @JavascriptInterface. Each one forwards to an activity's
 * static instance when that instance isn't null.
 */
package com.example.administrator.tsposapp;

import android.webkit.JavascriptInterface;

public class AndroidtoJs {
	@JavascriptInterface  
	public void freshView(){
		if(HtmlActivity.htmlActivity != null){
			HtmlActivity.htmlActivity.FreshView();
		}

	}
	@JavascriptInterface
	public void Call(String phone){
		// When both activities are alive, both receive the number.
		if(AgentInfoHtmlActivity.agentInfoHtmlActivity != null){
			AgentInfoHtmlActivity.agentInfoHtmlActivity.Call(phone);
		}
		if(HtmlActivity.htmlActivity != null){
			HtmlActivity.htmlActivity.Call(phone);
		}
	}

	//供js调用的支付宝支付方法
	@JavascriptInterface
	public void sendToAlipay(String paySign) {
		if(HtmlActivity.htmlActivity != null){
			HtmlActivity.htmlActivity.sendToAlipay(paySign);
		}
	}
}
