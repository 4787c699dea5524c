/*
 * Shows the signed-in user's verified name, ID number and bank card, and opens the bank card
 * editor once those details have loaded. onCreate builds the toolbar and views, then GetProveInfo
 * shows a loading dialog and fetches the details for Global.UserPhone through DBUtil on a worker
 * thread. The reply reaches myhandler, which fills the three text fields, copies the name and ID
 * into Global and closes the dialog. The modify button reads mProve, which only becomes non-empty
 * after a successful reply, so taps before then do nothing.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class CardInfoActivity extends BaseActivity
{
    private TextView mTvBack, mTvName, mTvCardId, mTvBankId;
    private Button mButModify;

    private Map<String, String> mProve;

    private DBUtil dbUtil;

    /**
     * Static handle to the most recently created instance, assigned in onCreate, so code outside
     * this class can reach it.
     */
    public static CardInfoActivity cardInfoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info);
        InitToolbar();

        dbUtil = new DBUtil();

        mTvName = findViewById(R.id.name);
        mTvCardId = findViewById(R.id.cardid);
        mTvBankId = findViewById(R.id.bankid);

        mButModify = findViewById(R.id.modify);
        mButModify.setOnClickListener(mListener);

        GetProveInfo();

        cardInfoActivity = this;

        // Starts empty so the modify button stays inert until myhandler stores a fetched map.
        mProve = new HashMap<>();
    }

    public void GetProveInfo()
    {
        LoadingUtil.Loading_show(this);

        new Thread()
        {
            public void run()
            {
                // The call runs off the main thread, and its result comes back as a message to
                // myhandler, which closes the loading dialog in both outcomes it handles.
                dbUtil.GetProveInfo(Global.UserPhone, myhandler);
            }
        }.start();
    }

    public void InitToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.layouttoolbar);
        // The toolbar is padded by the status bar height and grown by the same amount, so its
        // content area keeps its original height below the status bar.
        int statusBarHeight = PublicFunction.getStatusBarHeight(this);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        ViewGroup.LayoutParams toolbarPrams = toolbar.getLayoutParams();
        toolbarPrams.height = toolbarPrams.height + statusBarHeight;
        toolbar.setLayoutParams(toolbarPrams);
        setSupportActionBar(toolbar);

        mTvBack = (TextView)findViewById(R.id.tvback);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    View.OnClickListener mListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId() == R.id.modify)
            {
                // An empty map means no details have been loaded yet, so the editor is not opened.
                if(mProve.size() > 0)
                {
                    Intent intent = new Intent(CardInfoActivity.this, BankActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    public Handler myhandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // 0x311 carries the fetched map in msg.obj, and 0x312 only shows a failure toast; any
            // other code is ignored.
            switch (msg.what)
            {
                case 0x312:
                    LoadingUtil.Dialog_close();
                    Toast.makeText(CardInfoActivity.this, "实名认证信息获取失败！", Toast.LENGTH_SHORT).show();
                    break;

                case 0x311:
                    Map<String, String> map = (Map<String, String>)msg.obj;
                    // Storing the map is what enables the modify button.
                    mProve = map;
                    String sRealName = PublicFunction.GetMapValue(map, "cardName");     //实名
                    String sCardId = PublicFunction.GetMapValue(map, "cardId");     //身份证号
                    String sBankId = PublicFunction.GetMapValue(map, "bankId");

                    // An exception while copying or displaying is swallowed, and the loading
                    // dialog below is still closed.
                    try
                    {
                        Global.sRealName = sRealName;
                        Global.sCardId = sCardId;

                        mTvName.setText(sRealName);
                        mTvCardId.setText(sCardId);
                        mTvBankId.setText(sBankId);

                    } catch (Exception ex) {}

                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

}
