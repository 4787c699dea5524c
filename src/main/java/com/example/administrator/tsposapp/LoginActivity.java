/*
 * Checks the typed phone and password on the main thread, then runs the login request on a worker
 * thread that answers through myhandler. The handler closes the loading dialog before it acts on
 * the result code. SetLoginInfo is static, so LogoActivity and MainActivity reuse it to copy a
 * login reply into Global. It also stores the phone and password in the "userInfo" preferences,
 * and onCreate reads the phone back to prefill the field.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

/**
 * Login with phone and password. On success Global is filled from the reply, the login is saved
 * and MainActivity opens; on failure the server's message is shown.
 */
public class LoginActivity extends BaseActivity {

    private EditText mAccount;
    private EditText mPwd;
    private Button mLoginButton;
    private TextView mTvRegister;
    /**
     * The trimmed inputs stay in fields so the handler can pass the same values to SetLoginInfo
     * after the worker thread replies.
     */
    private String sPhone, sPwd;

    private DBUtil dbUtil;

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed for every message code, so the dialog opened in login() goes away on success
            // and on failure alike.
            LoadingUtil.Dialog_close();
            switch (msg.what) {
                case 549:   //登录成功
                    SetLoginInfo(LoginActivity.this, sPhone, sPwd, (Map<String, String>) msg.obj);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                case 550:   //登录失败
                    String sMsg = PublicFunction.GetMapValue((Map<String, String>) msg.obj, "msg");
                    // An empty server message falls back to the app's own login-failed text.
                    Toast.makeText(LoginActivity.this, sMsg.isEmpty() ? getString(R.string.login_fail) : sMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAccount = (EditText) findViewById(R.id.editphone);
        mPwd = (EditText) findViewById(R.id.editpwd);
        mLoginButton = (Button) findViewById(R.id.btnlogin);
        mTvRegister = (TextView) findViewById(R.id.tvregister);

        // Prefills the phone saved by the last successful login; on first run the default is an
        // empty string.
        mAccount.setText(getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("PHONE", ""));
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.tvagreement).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The page type is passed through the static nType rather than the intent, so it
                // must be set before WebViewActivity starts.
                WebViewActivity.nType = 4;
                startActivity(new Intent(LoginActivity.this, WebViewActivity.class));
            }
        });

        dbUtil = new DBUtil();
    }

    public void login() {
        sPhone = mAccount.getText().toString().trim();
        sPwd = mPwd.getText().toString().trim();
        // The phone is checked before the password, so a bad phone with an empty password shows
        // only the phone error.
        if (!RegisterActivity.isMobileNO(sPhone)) {
            Toast.makeText(this, getString(R.string.account_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (sPwd.isEmpty()) {
            Toast.makeText(this, getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog opened here is closed by myhandler when the reply arrives.
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                // The request runs on a worker thread. myhandler was created on the main thread,
                // so its handleMessage runs there and can touch views.
                dbUtil.findMemUserByNameAndPwd(sPhone, sPwd, myhandler);
            }
        }.start();
    }

    /**
     * Fills Global from a successful login reply and saves the login. The current product stays if
     * the user still has it, else the first product becomes current.
     */
    public static void SetLoginInfo(Context context, String sPhone, String sPwd, Map<String, String> ret) {
        // The "data" field is itself a JSON string, so it is parsed a second time into a flat map.
        Map<String, String> data = PublicFunction.JsonToMap(PublicFunction.GetMapValue(ret, "data"));
        Global.UserPhone = sPhone;
        Global.UserPwd = sPwd;
        Global.Agent = PublicFunction.GetMapValue(data, "agent");
        Global.sUserName = PublicFunction.GetMapValue(data, "name");
        Global.tcode = PublicFunction.GetMapValue(data, "tcode");
        Global.proveType = PublicFunction.GetMapValue(data, "proveType");
        Global.userHeaderImage = PublicFunction.GetMapValue(data, "headImage");
        Global.EditPrice = PublicFunction.GetMapValue(data, "editPrice");

        List<Map<String, String>> listProduct = PublicFunction.JsonDataToListMap(PublicFunction.GetMapValue(ret, "product"));
        // Starts from the first product. The loop then switches to any product whose type equals
        // the current CurCompanyType, and the last match wins. Example: products of types "A" and
        // "B" with CurCompanyType "B" keep B; with "C" or empty they select A. With no products,
        // mapProduct stays null.
        Map<String, String> mapProduct = listProduct.isEmpty() ? null : listProduct.get(0);
        for (Map<String, String> map : listProduct) {
            if (PublicFunction.GetMapValue(map, "type").equals(Global.CurCompanyType))
                mapProduct = map;
        }
        // Assigned only after the loop, because the loop compares against the old value.
        Global.CurCompanyType = PublicFunction.GetMapValue(mapProduct, "type");
        Global.CurCompany = PublicFunction.GetMapValue(mapProduct, "name");

        SharedPreferences.Editor ed = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        ed.putString("PHONE", sPhone);
        ed.putString("PASSWORD", sPwd);
        // commit writes synchronously, so the saved login is stored before the caller goes on to
        // open the next screen.
        ed.commit();
    }
}
