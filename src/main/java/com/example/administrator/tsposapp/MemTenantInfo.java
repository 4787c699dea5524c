package com.example.administrator.tsposapp;

public class MemTenantInfo {
    //************分润商户*****************
    public String tenantPosNum;//分润商户pos号
    public String tenantPosSn;//分润商户终端编号
    public String tenantNum;//分润商户商户号
    public String tenantComNum;//分润商户公司编号
    public String tenantCompany;//分润商户直属代理
    public String tenantCompanyRoot;//分润商户根代理
    public String tenantName;//分润商户法人
    public String tenantLegalPerson;//分润商户商户姓名
    public String tenantComName;//分润商户商户名称
    public String tenantPhone;//分润商户手机号
    public String tenantOperationDate;//首次操作时间
    public String tenantPosCheckDate;//POS终端激活时间
    public String tenantCheckDate;//商户认证时间
    public String tenantBundDate;//商户绑定时间
    public String tenantZero;//商户D0/T1
    public String tenantAddress;//商户地址
    public float tenantDebitRate;//借记卡费率
    public float tenantDebitCapping;//借记卡封顶
    public float tenantCreditRate;//贷记卡费率
}
