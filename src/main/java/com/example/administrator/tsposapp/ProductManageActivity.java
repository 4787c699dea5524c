/*
 * Lists the products for Global.UserPhone and lets the user switch to one or bind one. GetData
 * fetches the list on a worker thread, and the 4215 reply tags each row with a status text before
 * showing it. A tap on a bound row rewrites Global.CurCompanyType and Global.CurCompany and asks
 * MainActivity to log in again before closing. A tap on an unbound row asks for a referral code
 * and calls AddCompany. Its success (4217) logs in again and reloads the list.
 */
package com.example.administrator.tsposapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 产品管理: the product lines and whether the user is bound to each. A bound one becomes the current
 * product (then the app logs in again for its data); an unbound one is bound with a referral code.
 */
public class ProductManageActivity extends BaseActivity {

    private ListView mListView;
    private List<Map<String, String>> listProduct;

    private DBUtil dbUtil;

    public Handler myhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the loading dialog for every message, including codes not handled below.
            LoadingUtil.Dialog_close();
            switch (msg.what) {
                case 4215:  //产品列表
                    listProduct = (List<Map<String, String>>) msg.obj;
                    for (Map<String, String> map : listProduct) {
                        String sType = PublicFunction.GetMapValue(map, "type");
                        // The current-product test comes first, so the current product reads 当前产品
                        // whatever its status; otherwise status "1" gives 切换, and anything else,
                        // including a missing status, gives 绑定.
                        map.put("statustext", sType.equals(Global.CurCompanyType) ? "当前产品" : PublicFunction.GetMapValue(map, "status").equals("1") ? "切换" : "绑定");
                    }
                    mListView.setAdapter(new SimpleAdapter(ProductManageActivity.this, listProduct, R.layout.layoutproduct,
                            new String[]{"name", "statustext"}, new int[]{R.id.name, R.id.status}));
                    break;
                case 4216:
                    PublicFunction.showToast(ProductManageActivity.this, "产品列表获取失败！", true);
                    break;
                case 4217:  //绑定成功
                    PublicFunction.showToast(ProductManageActivity.this, "绑定成功！", true);
                    // Needs MainActivity.mainActivity to be set; the reload that follows turns the
                    // newly bound row's text into 切换.
                    MainActivity.mainActivity.login();
                    GetData();
                    break;
                case 4224:
                    // The reply object is a message string and is shown as it came.
                    PublicFunction.showToast(ProductManageActivity.this, (String) msg.obj, true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage);
        InitToolbar();
        mListView = (ListView) findViewById(R.id.listproduct);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listProduct is null until the 4215 reply, but no rows exist to tap before it, so
                // position always indexes the current list.
                Map<String, String> map = listProduct.get(position);
                String sType = PublicFunction.GetMapValue(map, "type");
                if (sType.equals(Global.CurCompanyType))
                    return;
                if (PublicFunction.GetMapValue(map, "status").equals("1")) {
                    // The globals change before login, so the new login runs for the chosen
                    // product.
                    Global.CurCompanyType = sType;
                    Global.CurCompany = PublicFunction.GetMapValue(map, "name");
                    MainActivity.mainActivity.login();
                    PublicFunction.showToast(ProductManageActivity.this, "已切换到" + Global.CurCompany, true);
                    // Closes at once, without waiting for the login to finish.
                    finish();
                } else {
                    BundDialog(sType, PublicFunction.GetMapValue(map, "name"));
                }
            }
        });

        dbUtil = new DBUtil();
        GetData();
    }

    public void GetData() {
        LoadingUtil.Loading_show(this);
        new Thread() {
            public void run() {
                dbUtil.GetCompanyList(Global.UserPhone, myhandler);
            }
        }.start();
    }

    private void BundDialog(final String sType, String sName) {
        final EditText etTcode = new EditText(this);
        etTcode.setId(R.id.tcode);
        etTcode.setHint("请输入推荐码");
        new AlertDialog.Builder(this)
                .setTitle("绑定" + sName)
                .setView(etTcode)
                .setNeutralButton("取消", null)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed but not checked, so an empty code is sent as it is.
                        final String sTcode = etTcode.getText().toString().trim();
                        LoadingUtil.Loading_show(ProductManageActivity.this);
                        new Thread() {
                            public void run() {
                                // Runs on a worker thread; the outcome returns through myhandler,
                                // as 4217 on success.
                                dbUtil.AddCompany(Global.UserPhone, sType, sTcode, myhandler);
                            }
                        }.start();
                    }
                })
                .show();
    }
}
