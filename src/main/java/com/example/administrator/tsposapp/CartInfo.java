/*
 * One cart entry: a product, its quantity and delivery type.
 */
package com.example.administrator.tsposapp;

public class CartInfo
{
    public GoodInfo goodInfo;//商品信息
    public int nCount;//商品数量
    public int nSendType = 0;//运送方式
}
