/*
 * Shows the address list for Global.UserPhone and lets the user add, edit, delete, set isf on, or
 * pick an address for another screen. Requests go through DBUtil with myhandler as the callback.
 * The handler turns the returned maps into AddressInfo objects in mAddressInfos and then rebuilds
 * the list adapter from them. AddressAdapter calls back through the static addressActivity into
 * DelAddress, NotifyAddress, SaveAddress and SetOrderAddress, passing row positions that index
 * mAddressInfos, so both lists must stay in the same order. The static nType decides which screen
 * SetOrderAddress writes into.
 */
package com.example.administrator.tsposapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressActivity extends BaseActivity {

    /**
     * Rows parsed from the last 871 message. Positions coming from the adapter index this list,
     * and GetDetail replaces its contents on every reload.
     */
    private ArrayList<AddressInfo> mAddressInfos;
    private ListView listView;
    private DBUtil dbUtil;
    RelativeLayout layoutAdd;

    /**
     * Read only by SetOrderAddress. Values 1 to 4 each pick one screen to receive the tapped
     * address; any other value, including the default 0, makes a row tap do nothing. It is not
     * assigned anywhere in this class.
     */
    static public int nType = 0;
    /**
     * Assigned at the end of onCreate so AddressAdapter and AddressEditActivity can call back into
     * the live list screen.
     */
    static public AddressActivity addressActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        InitToolbar();

        dbUtil = new DBUtil();

        listView = (ListView)findViewById(R.id.listaddress);
        listView.setDividerHeight(0);
        mAddressInfos = new ArrayList<AddressInfo>();

        layoutAdd = (RelativeLayout)findViewById(R.id.layoutadd);
        layoutAdd.setOnClickListener(mListener);

        // The result arrives later through myhandler, not as a return value, so the list starts
        // out empty.
        GetAddressInfo();

        addressActivity = this;
    }

    /**
     * Grows the toolbar by the status bar height and pads its top by the same amount, so its
     * content sits below the status bar while keeping its original visible height. For example, a
     * 56px toolbar with a 24px status bar becomes 80px tall with 24px of top padding.
     */
    public void InitToolbar(){
        Toolbar toolbarTop = (Toolbar)findViewById(R.id.layouttoolbar);
        int heightPx = PublicFunction.getStatusBarHeight(this);

        toolbarTop.setPadding(0,heightPx,0,0);
        ViewGroup.LayoutParams layoutParams = toolbarTop.getLayoutParams();
        layoutParams.height = layoutParams.height + heightPx;
        toolbarTop.setLayoutParams(layoutParams);

        setSupportActionBar(toolbarTop);

        TextView tvBack = (TextView)findViewById(R.id.tvback);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The reply arrives later as message 871 on myhandler, which is why other screens call this to
     * trigger a refresh.
     */
    public void GetAddressInfo(){
        dbUtil.GetAddressInfo(Global.UserPhone,myhandler);
    }
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layoutadd:
                    // A fresh AddressInfo has a blank no, so AddressEditActivity keeps its default
                    // title. It must be assigned before startActivity because the edit screen
                    // reads it in onCreate.
                    AddressEditActivity.addressInfo = new AddressInfo();
                    Intent intent = new Intent(AddressActivity.this,AddressEditActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    public Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 871:   // address list loaded
                    // msg.obj carries one string map per address. GetDetail must fill
                    // mAddressInfos before InitList copies it into the adapter.
                    List<Map<String,String>> list = (List<Map<String,String>>) msg.obj;
                    GetDetail(list);
                    InitList();
                    break;
                case 873:   // address saved
                    // After any save, such as a row's isf being set, the whole list is reloaded so
                    // every row's check box reflects the stored values.
                    GetAddressInfo();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Asks for confirmation, then deletes the address at nIndex in mAddressInfos. An index at or
     * past the end does nothing.
     */
    public void DelAddress(final int nIndex){
        AlertDialog.Builder dialog = new  AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.ic_notifications_black_24dp);
        dialog.setTitle("提示");
        dialog.setMessage("确定删除地址？");

        dialog.setPositiveButton("确认删除",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mAddressInfos.size()>nIndex){
                    // The view is emptied first, then the delete request and a reload are issued
                    // back to back. The reload's 871 message rebuilds the list.
                    ClearList();
                    dbUtil.DelAddress(mAddressInfos.get(nIndex).no,myhandler);

                    dbUtil.GetAddressInfo(Global.UserPhone,myhandler);
                }
            }
        });
        dialog.setNegativeButton("我再想想",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
    /**
     * Opens the edit screen with the same AddressInfo object held in mAddressInfos, not a copy.
     * Out-of-range indexes are ignored.
     */
    public void NotifyAddress(int nIndex){
        if (mAddressInfos.size()>nIndex){
            AddressEditActivity.addressInfo = mAddressInfos.get(nIndex);

            Intent intent = new Intent(AddressActivity.this,AddressEditActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Converts each returned map into an AddressInfo. Some keys are renamed: "mobile" fills
     * createphone, "id" fills no and "area" fills city. Clearing first makes a reload replace the
     * list rather than append to it.
     */
    private void GetDetail(List<Map<String,String>> list){
        mAddressInfos.clear();

        for (int i=0;i<list.size();i++){
            Map<String,String> map = list.get(i);
            AddressInfo info = new AddressInfo();

            info.address = PublicFunction.GetMapValue(map,"address");
            info.createphone = PublicFunction.GetMapValue(map,"mobile");
            info.no = PublicFunction.GetMapValue(map,"id");
            info.username = PublicFunction.GetMapValue(map,"username");
            info.isf = PublicFunction.GetMapValue(map,"isf");
            info.city = PublicFunction.GetMapValue(map,"area");
            info.name = PublicFunction.GetMapValue(map,"name");
            info.phone = PublicFunction.GetMapValue(map,"phone");
            mAddressInfos.add(info);
        }
    }
    /**
     * Copies into a new list and installs a new adapter, so adapter positions match indexes in
     * mAddressInfos.
     */
    private void InitList(){
        List<AddressInfo> infoList = new ArrayList<AddressInfo>();

        for (int i=0;i<mAddressInfos.size();i++){
            infoList.add(mAddressInfos.get(i));
        }
        AddressAdapter adapter = new AddressAdapter(this,R.layout.layoutaddress,(ArrayList)infoList);
        listView.setAdapter(adapter);
    }
    /**
     * Installs an adapter over an empty list, leaving the ListView blank until the next InitList.
     */
    private void ClearList(){
        List<AddressInfo> infoList = new ArrayList<AddressInfo>();
        AddressAdapter adapter = new AddressAdapter(this,R.layout.layoutaddress,(ArrayList)infoList);
        listView.setAdapter(adapter);
    }

    public void SaveAddress(AddressInfo info){
        dbUtil.SaveAddress(info,myhandler);
    }

    /**
     * Unchecks the isf box on every visible row except nIndex. getChildCount and getChildAt cover
     * only rows currently on screen, so nIndex counts from the first visible row, not from the
     * start of the list.
     */
    public void FreshCheck(int nIndex){
        for (int i=0;i<listView.getChildCount();i++){
            if (nIndex!=i){
                RelativeLayout layout = (RelativeLayout) listView.getChildAt(i);
                CheckBox isf = (CheckBox)layout.findViewById(R.id.isf);
                isf.setChecked(false);
            }
        }
    }

    /**
     * Hands the chosen address to the screen selected by nType and closes this one. If that
     * screen's static instance is null, nothing is copied and this screen stays open.
     */
    public void SetOrderAddress(AddressInfo info){
        if (nType==1){
            if (AddOrderActivity.addOrderActivity!=null){
                AddOrderActivity.addOrderActivity.mCurAddress = info;
                AddOrderActivity.addOrderActivity.FreshAddressView();

                finish();
            }
        }
        if (nType==2){
            if (OrderInfoActivity.orderInfoActivity!=null){
                // For the order screen, the fields are copied one by one into its order record
                // instead of storing the AddressInfo itself.
                OrderInfoActivity.mOrderInfo.addressno = info.no;
                OrderInfoActivity.mOrderInfo.address = info.address;
                OrderInfoActivity.mOrderInfo.addressname = info.name;
                OrderInfoActivity.mOrderInfo.addressphone = info.phone;
                OrderInfoActivity.orderInfoActivity.FreshAddressView();
                OrderInfoActivity.orderInfoActivity.SetAddress();

                finish();
            }
        }
        if (nType==3){
            if (HardPointActivity.hardPointActivity!=null){
                HardPointActivity.hardPointActivity.mCurAddress = info;
                HardPointActivity.hardPointActivity.FreshAddress();
                finish();
            }
        }
        if (nType==4){
            if (PaperDetailActivity.paperDetailActivity!=null){
                PaperDetailActivity.mHistory.sAddress = info.address;
                PaperDetailActivity.mHistory.sCity = info.city;
                PaperDetailActivity.mHistory.sAddressName = info.name;
                PaperDetailActivity.mHistory.sAddressPhone = info.phone;
                PaperDetailActivity.mHistory.sAddressId = info.no;

                PaperDetailActivity.paperDetailActivity.FreshAddressView();
                PaperDetailActivity.paperDetailActivity.SetAddress();
                finish();
            }
        }
    }
}
