package com.example.administrator.tsposapp.bill;

/**
 * 账单交易信息
 */
public class BillInfo {
    /**
     * Amounts are stored as text; screens put ￥ in front without parsing them.
     */
    public String money; //交易金额
    public String mType; //交易类型
    public String fee; //手续费
    public String mBankId; //银行卡号
    public String dateTime; //日期
}
