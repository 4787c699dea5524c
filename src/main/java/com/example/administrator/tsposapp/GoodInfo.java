package com.example.administrator.tsposapp;

/**
 * One product of the shop's goods list.
 */
public class GoodInfo {
    public String no = "";      //商品编号
    public String pprice = "";  //单价
    public String name = "";    //商品名称
    public String unit = "";    //单位
}
