package com.example.administrator.tsposapp;

import java.text.DecimalFormat;

/**
 * The logged-in user's state, shared by every screen. LoginActivity and MainActivity.login() fill
 * it from the login reply; MineSetActivity clears it on logout.
 */
public class Global {

    public static String Agent = "";            //代理商编号
    public static String UserPhone = "";        //登录手机号
    public static String UserPwd = "";          //登录密码
    public static String proveType = "";        //实名状态 0审核中 1已认证 2被拒绝 3未认证 4姓名身份证已认证
    public static String CurCompanyType = "";   //当前产品类型
    public static String CurCompany = "";       //当前产品名称
    public static String sUserName = "";
    public static String tcode = "";            //推荐码
    public static String userHeaderImage = "";  //头像地址
    public static String sRealName = "";
    public static String sCardId = "";
    public static String EditPrice = "";        //"1" 代理锁定费率
    public static String CID = "";              //推送客户端编号

    public static DecimalFormat gformat = new DecimalFormat("0.00");
}
