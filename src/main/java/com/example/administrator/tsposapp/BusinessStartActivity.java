/*
 * Shows a screen whose toolbar extends under the status bar and whose back text finishes the
 * activity.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BusinessStartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_start);
		InitToolbar();
	}

	public void InitToolbar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.layouttoolbar);

		int statusBarHeight = PublicFunction.getStatusBarHeight(this);
		mToolbar.setPadding(0, statusBarHeight, 0, 0);
		ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
		// Padding and height grow by the same amount, so the toolbar content keeps its size: a 168
		// px toolbar under a 72 px status bar becomes 240 px tall with 72 px of top padding.
		params.height = params.height + statusBarHeight;
		mToolbar.setLayoutParams(params);

		//同时将 Toolbar 换成你自己的 Toolbar
		setSupportActionBar(mToolbar);

		TextView back = (TextView) findViewById(R.id.tvback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
