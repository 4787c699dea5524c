package com.example.administrator.tsposapp;

import android.os.Bundle;
import android.widget.TextView;

/** Edits a child agent's three Xzf returns (AgentInfoXzfActivity's return rows) like ChangePriceXzfActivity. */
public class ChangeReturnXzfActivity extends ChangePriceXzfActivity {

    public ChangeReturnXzfActivity() {
        sKeys = new String[]{"returnOne", "returnTwo", "returnThree"};
        sNames = new String[]{"返现一", "返现二", "返现三"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvtitle)).setText("修改返现");
    }
}
