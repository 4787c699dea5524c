package com.example.administrator.tsposapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home tab: the notice line of unread message titles (MineFragment fills messageText) and the
 * entries to the screens that no other screen opens.
 */
public class HomeFragment extends BaseFragement {

    public static HomeFragment homefragment;
    public List<Map<String, String>> messageText = new ArrayList<>();

    private TextView mTvNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        mView = inflater.inflate(getLayoutId(), null);
        isViewInitiated = true;
        homefragment = this;

        TextView textTitle = (TextView) mView.findViewById(R.id.texthome);
        textTitle.setPadding(0, PublicFunction.getStatusBarHeight(mContext), 0, 0);
        mTvNotice = (TextView) mView.findViewById(R.id.tvnotice);

        //入口
        SetEntry(R.id.entrypos, PosManageActivity.class);
        SetEntry(R.id.entrymeetingarea, MeetingAreaActivity.class);
        SetEntry(R.id.entrybusinessstart, BusinessStartActivity.class);
        SetEntry(R.id.entrysignup, SignupActivity.class);
        SetEntry(R.id.entrytenantpull, TenantPullActivity.class);
        SetEntry(R.id.entrywallet, WalletActivity.class);
        SetEntry(R.id.entrymoneybook, MoneyBookActivity.class);
        SetRichEntry(R.id.entryrich1, 1);
        SetRichEntry(R.id.entryrich2, 2);
        SetRichEntry(R.id.entryrich4, 4);
        SetRichEntry(R.id.entryrich5, 5);
        SetRichEntry(R.id.entryrich6, 6);
        SetRichEntry(R.id.entryrich10, 10);
        SetEntry(R.id.entryhtml, HtmlActivity.class);
        mView.findViewById(R.id.entrypersoninfo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PersonInfoActivity.nFromType = 1;
                PersonInfoActivity.sAgentId = Global.Agent;
                startActivity(new Intent(mContext, PersonInfoActivity.class));
            }
        });
        SetEntry(R.id.entryhardpoint, HardPointActivity.class);
        SetEntry(R.id.entryaddorder, AddOrderActivity.class);
        SetEntry(R.id.entryshoporder, ShopOrderActivity.class);
        mView.findViewById(R.id.entrypolicy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebViewActivity.nType = 3;
                startActivity(new Intent(mContext, WebViewActivity.class));
            }
        });

        FreshView();
        return mView;
    }

    private void SetEntry(int id, final Class<?> cls) {
        mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(mContext, cls));
            }
        });
    }

    //收益明细 (InComeRichActivity.nType: the types whose lists the screen loads)
    private void SetRichEntry(int id, final int nType) {
        mView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InComeRichActivity.nType = nType;
                startActivity(new Intent(mContext, InComeRichActivity.class));
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mTvNotice != null)
            FreshView();
    }

    @Override
    public void onResume() {
        super.onResume();
        FreshView();
    }

    //公告：未读消息标题
    public void FreshView() {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> map : messageText)
            sb.append(PublicFunction.GetMapValue(map, "title")).append("    ");
        mTvNotice.setText(sb.toString().trim());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void getDataFromServer() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
}
