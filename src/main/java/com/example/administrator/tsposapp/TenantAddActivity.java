/*
 * Edits a merchant's extra details and saves them. The opening screen must set mData before this
 * screen starts; its tenantName, phone and sn fill the three fields. Saving sends the trimmed
 * fields, with Global.Agent, on a worker thread. On the success reply the handler asks
 * TenantReportActivity.tenantReportActivity to reload and then closes. On the other reply it shows
 * the message and stays open.
 */
package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

//商户附加信息: edits the merchant's name, phone and terminal of TenantReportActivity's map
public class TenantAddActivity extends BaseActivity {
    /**
     * Set by the opening screen before this one starts, and read only in onCreate.
     */
    public static Map<String, String> mData;

    private EditText etName, etPhone, etSn;
    private DBUtil dbUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_add);
        InitToolbar();
        dbUtil = new DBUtil();
        etName = (EditText) findViewById(R.id.editname);
        etPhone = (EditText) findViewById(R.id.editphone);
        etSn = (EditText) findViewById(R.id.editsn);
        etName.setText(PublicFunction.GetMapValue(mData, "tenantName"));
        etPhone.setText(PublicFunction.GetMapValue(mData, "phone"));
        etSn.setText(PublicFunction.GetMapValue(mData, "sn"));
        findViewById(R.id.tvsave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveExtra();
            }
        });
    }

    public void SaveExtra() {
        // The text is read here on the main thread and kept in finals, because the worker thread
        // must not touch the views.
        final String sName = etName.getText().toString().trim();
        final String sPhone = etPhone.getText().toString().trim();
        final String sSn = etSn.getText().toString().trim();
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.SaveTenantExtra(sName, sPhone, sSn, Global.Agent, myhandler);
            }
        }.start();
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the loading dialog on either reply, before the switch.
            LoadingUtil.Dialog_close();
            switch (msg.what) {
                case 4385:
                    PublicFunction.showToast(TenantAddActivity.this, "保存成功！", true);
                    // Reloads the report before finishing, so the edited values show there.
                    TenantReportActivity.tenantReportActivity.GetData();
                    finish();
                    break;
                case 4386:
                    PublicFunction.showToast(TenantAddActivity.this, (String) msg.obj, true);
                    break;
            }
        }
    };
}
