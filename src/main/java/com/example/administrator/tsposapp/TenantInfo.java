package com.example.administrator.tsposapp;

/**
 * One merchant row of the merchant reports.
 */
public class TenantInfo {
    public String tenantName = "";      //商户名称
    public String tenantPhone = "";     //手机号
    public String totalDeal = "";       //交易总额
    public String tenantNum = "";       //商户编号
    public String clientDays = "";      //入网日期
    public String tenantIndate = "";    //激活日期
    public String reachStatus = "";     //达标阶段
    public String reachStatusText = ""; //达标状态
    public String reachNotice = "";     //达标提示
}
