/*
 * Plain holder for one money record: seven public string fields, no methods.
 */
package com.example.administrator.tsposapp;

public class MoneyBookInfo {
    public String sName;
    public String sMoney;
    public String sNum;
    public String sMonth;
    public String sBankNum;
    public String sReason;
    public String sStatus;
}
