/*
 * Plain holder for one message's title, date, text, type and status.
 */
package com.example.administrator.tsposapp;

public class MessageInfo {
    public String strTitle;
    public String strDate;
    public String strMessage;
    public String strType;//消息类型
    public String strStatus;
}
