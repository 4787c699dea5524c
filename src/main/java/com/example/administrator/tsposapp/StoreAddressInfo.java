package com.example.administrator.tsposapp;

/**
 * One store (warehouse) row of the warehouseList reply; fields carry the reply's key names.
 */
public class StoreAddressInfo {
    public String agentNum = "";
    public String agentPhone = "";
    public String wareAddress = "";
    public String wareId = "";
    public String createTime = "";
    public String cityCode = "";
    public String provinceCode = "";
    public String businessHours = "";
    public String warePhone = "";
    public String agentName = "";
    public String wareName = "";
    public String designCode = "";
}
