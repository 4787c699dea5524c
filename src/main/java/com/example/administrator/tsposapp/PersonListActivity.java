/*
 * Lists the child agents or merchants of sAgentId; the opening screen sets both static inputs
 * before starting this one. GetData runs the chosen request on a worker thread. The handler
 * receives 4149 or 4151 with the rows and binds them through InitList, or 4150 or 4152, on which
 * it only closes the loading dialog. Tapping a child row overwrites PersonInfoActivity's static
 * inputs, so this screen saves them when it is built and puts them back in onResume.
 */
package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * From PersonInfoActivity's count rows: sAgentId's child agents (nType 4, GetChildInfo) or its
 * merchants (nType 5, GetTenantInfo). A child row opens that partner's PersonInfoActivity.
 */
public class PersonListActivity extends BaseActivity {

    public static int nType;
    public static String sAgentId = "";

    private DBUtil dbUtil;
    private TextView mTvCount;
    private ListView listView;
    private List<Map<String, String>> listPerson = new ArrayList<>();
    // PersonInfoActivity's inputs of the screen below, which a child row overwrites
    private int nInfoFromType = PersonInfoActivity.nFromType;
    private String sInfoAgentId = PersonInfoActivity.sAgentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        InitToolbar();
        dbUtil = new DBUtil();
        mTvCount = (TextView) findViewById(R.id.textcount);
        listView = (ListView) findViewById(R.id.listperson);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only child rows open a detail screen; merchant rows do nothing when tapped.
                if (nType == 4) {
                    PersonInfoActivity.nFromType = 2;
                    PersonInfoActivity.sAgentId = PublicFunction.GetMapValue(listPerson.get(position), "agent");
                    startActivity(new Intent(PersonListActivity.this, PersonInfoActivity.class));
                }
            }
        });
        GetData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start too, writing back the same values; after a child PersonInfoActivity
        // closes, it restores the values that the child click replaced.
        PersonInfoActivity.nFromType = nInfoFromType;
        PersonInfoActivity.sAgentId = sInfoAgentId;
    }

    public void GetData() {
        LoadingUtil.Loading_show(this);
        new Thread() {
            @Override
            public void run() {
                // Any nType other than 4 loads merchants.
                if (nType == 4) {
                    dbUtil.GetChildInfo(sAgentId, myhandler);
                } else {
                    dbUtil.GetTenantInfo(sAgentId, myhandler);
                }
            }
        }.start();
    }

    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4149:
                    listPerson = (List<Map<String, String>>) msg.obj;
                    // Keys map by position to the name, phone, money and dealcount views, so for
                    // example tcode fills the view with id money.
                    InitList(new String[]{"agentName", "phone", "tcode", "joinDate"});
                    break;
                case 4151:
                    listPerson = (List<Map<String, String>>) msg.obj;
                    InitList(new String[]{"tenantName", "phone", "tenantNum", "operationDate"});
                    break;
                case 4150:
                case 4152:
                    // A failure leaves the previous list and count in place; on first load that is
                    // an empty list and the layout's own count text.
                    LoadingUtil.Dialog_close();
                    break;
            }
        }
    };

    private void InitList(String[] keys) {
        mTvCount.setText("共" + listPerson.size() + "个");
        listView.setAdapter(new SimpleAdapter(this, listPerson, R.layout.layoutmychild, keys,
                new int[]{R.id.name, R.id.phone, R.id.money, R.id.dealcount}));
        LoadingUtil.Dialog_close();
    }

    @Override
    public void InitToolbar() {
        super.InitToolbar();
        // Only merchant mode changes the title; child mode keeps the one InitToolbar set.
        if (nType == 5) {
            ((TextView) findViewById(R.id.tvtitle)).setText("我的商户");
        }
    }
}
