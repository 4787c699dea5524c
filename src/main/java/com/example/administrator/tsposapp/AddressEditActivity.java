/*
 * Form for adding or editing one address, prefilled from the static addressInfo that
 * AddressActivity sets before opening it. The city field opens a CityPicker, and the chosen city
 * comes back through getCity. Saving checks the four text fields and builds a new AddressInfo that
 * keeps the original no, then sends it through DBUtil. On the 873 reply the screen shows the
 * returned msg, asks the list and order screens to reload, and closes.
 */
package com.example.administrator.tsposapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import me.leefeng.citypicker.CityPicker;
import me.leefeng.citypicker.CityPickerListener;

public class AddressEditActivity extends BaseActivity implements CityPickerListener{

    private  CityPicker cityPicker;
    private EditText mSelector;
    private EditText mEtName,mEtPhone,mEtAddress;
    private CheckBox mCbIsf;
    private Button mBtSave;
    private DBUtil dbUtil;
    /**
     * Input from the caller. Its no is copied into the saved record, and a blank no keeps the
     * default title.
     */
    public static AddressInfo addressInfo = new AddressInfo();
    static public AddressEditActivity addressEditActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);

        InitToolbar();

        dbUtil = new DBUtil();

        mEtName = (EditText)findViewById(R.id.editname);
        mEtPhone = (EditText)findViewById(R.id.editphone);
        mEtAddress = (EditText)findViewById(R.id.editaddress);
        mCbIsf = (CheckBox)findViewById(R.id.isf);

        cityPicker = new CityPicker(this,this);
        mSelector = (EditText)findViewById(R.id.editcity);
        mSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityPicker.show();
                // Hides the soft keyboard so it does not cover the picker.
                hideIM(v);
            }
        });

        // The fields are filled from addressInfo only when it is set. isf shows as checked unless
        // it equals "0".
        if (addressInfo!=null){    //编辑
            // A non-empty no switches the title to the edit wording; a blank one keeps the
            // layout's default.
            if (addressInfo.no.length()>0){
                TextView tvtitle = (TextView)findViewById(R.id.tvtitle);
                tvtitle.setText("编辑地址");
            }
            mEtName.setText(addressInfo.name);
            mEtPhone.setText(addressInfo.phone);
            mSelector.setText(addressInfo.city);
            mEtAddress.setText(addressInfo.address);
            if (addressInfo.isf.equals("0")){
                mCbIsf.setChecked(false);
            }
            else{
                mCbIsf.setChecked(true);
            }
        }


        mBtSave = (Button)findViewById(R.id.btnsave);
        mBtSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty.
                String sDetail = mEtAddress.getText().toString().trim();
                String sPhone = mEtPhone.getText().toString().trim();
                String sCity = mSelector.getText().toString().trim();
                String sName = mEtName.getText().toString().trim();
                // The checks run in the order detail, phone, city, name. The first empty field
                // shows its own toast and the save stops there.
                if (sDetail.isEmpty()){
                    Toast.makeText(AddressEditActivity.this,"详细地区不可为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sPhone.isEmpty()){
                    Toast.makeText(AddressEditActivity.this,"手机号不可为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sCity.isEmpty()){
                    Toast.makeText(AddressEditActivity.this,"所在地区不可为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sName.isEmpty()){
                    Toast.makeText(AddressEditActivity.this,"收货人不可为空！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new object is built instead of editing addressInfo, so the caller's object is
                // not changed by this handler.
                AddressInfo info = new AddressInfo();
                info.address = sDetail;
                info.phone = sPhone;
                // createphone is always the current Global.UserPhone, whatever the loaded record
                // held.
                info.createphone = Global.UserPhone;

                info.city = sCity;
                info.name = sName;

                // Carrying over no ties the save to the record being edited; for an added address
                // it is blank.
                info.no = addressInfo.no;
                if (mCbIsf.isChecked()){
                    info.isf = "1";
                }
                else{
                    info.isf = "0";
                }
                dbUtil.SaveAddress(info,myhandler);
            }
        });
        addressEditActivity = this;
    }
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
     * A null window token means the view is not attached, so nothing is done. Any exception is
     * ignored.
     */
    private void hideIM(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = v.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
        }
    }
    /**
     * CityPicker callback. The chosen text replaces whatever is in the city field.
     */
    @Override
    public void getCity(String sCity) {
        mSelector.setText(sCity);
    }
    /**
     * A back press first closes an open picker. Otherwise the list screen is asked to reload
     * before the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (cityPicker.isShow()) {
            cityPicker.close();
            return;
        }
        if (AddressActivity.addressActivity!=null)
            AddressActivity.addressActivity.GetAddressInfo();
        super.onBackPressed();

    }
    public Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 873:   // address saved
                    // msg.obj is the reply map, and its "msg" value is shown as it is. Both the
                    // list screen and AddOrderActivity are refreshed before this screen closes.
                    Map<String,String> map = (Map<String,String>)msg.obj;
                    String sMessage = PublicFunction.GetMapValue(map,"msg");
                    Toast.makeText(AddressEditActivity.this,sMessage,Toast.LENGTH_SHORT).show();
                    if (AddressActivity.addressActivity!=null)
                        AddressActivity.addressActivity.GetAddressInfo();
                    if (AddOrderActivity.addOrderActivity!=null){
                        AddOrderActivity.addOrderActivity .GetAddress();
                    }
                    finish();
                    break;
                default:
                    break;

            }
        }
    };
}
