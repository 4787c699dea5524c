/*
 * Holds the fields of one order as public values, with the store's name, address, phone and time
 * grouped in the inner StoreInfo. Every field starts as an empty string, an empty collection, zero
 * or a fresh StoreInfo rather than null.
 */
package com.example.administrator.tsposapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderInfo {
    public String address = "";
    public String message = "";
    public String paytype = "";
    public String paystatus = "";
    public String no = "";
    public String createtime = "";
    public String addressno = "";
    public String name = "";
    public String goods = "";
    public List<CartInfo> goodInfos = new ArrayList<>();
    public String addressphone = "";
    public String phone = "";
    public String money = "";
    public Map<String, String> courier = new HashMap<>();
    public String addressname = "";
    public String restOf = "";
    public int nSendType = 0;
    public StoreInfo storeInfo = new StoreInfo();

    /**
     * StoreInfo is a non-static inner class, so an instance can only be created through an
     * enclosing OrderInfo, as the storeInfo field initializer does.
     */
    public class StoreInfo {
        public String sStoreName = "";
        public String sStoreAddress = "";
        public String sStorePhone = "";
        public String sStoreTime = "";
    }

}
