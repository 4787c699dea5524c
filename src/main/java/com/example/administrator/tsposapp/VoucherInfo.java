/*
 * Plain holder for one voucher's fields. Every field starts as an empty string, so readers such as
 * VoucherInfoActivity can call string methods like isEmpty on a fresh instance without a null
 * check.
 */
package com.example.administrator.tsposapp;

public class VoucherInfo {

    public String sStatus;
    public String sDateTime;
    public String sCreateTime;
    public String sMoney;       //代金券金额
    public String sVoucherType; //代金券类型
    public String sName;        //代金券名称
    public String sVoucher;     //代金券券号
    public String sSn;          //设备序列号,逗号分隔
    public String sTenant;
    public String sType;
    public String sSourceType;
    public String sProductName; //设备名称


    public VoucherInfo() {
        sStatus="";
        sDateTime="";
        sCreateTime="";
        sMoney="";
        sVoucherType="";
        sName="";
        sVoucher="";
        sSn="";
        sTenant="";
        sType="";
        sSourceType="";
        sProductName="";
    }
}
