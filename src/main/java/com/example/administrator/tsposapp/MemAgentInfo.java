/*
 * Holds one agent's identity, contact, credit and payout fields as public values that other code
 * fills and reads.
 */
package com.example.administrator.tsposapp;

public class MemAgentInfo {
    public String  mAgent,mAgentName,mAgentParent,mAgentParentName;
    public String mLegalPerson,mLegalCardType,mLegalCardNum,mPhone,mEmail,mDate;
    public double dCreditBalance,dCreditTop,dReturn,dCountPrice;
    public String mBank,mBankNum,mZfb,mRealName;
    /**
     * Sets every string to "" and dCreditBalance, dCreditTop and dReturn to 0; dCountPrice keeps
     * whatever value it had.
     */
    public void InitInfo()
    {
        mAgent = "";
        mAgentName = "";
        mAgentParent = "";

        mAgentParentName = "";
        mLegalPerson = "";
        mLegalCardType = "";
        mLegalCardNum = "";
        mPhone = "";
        mEmail = "";
        mDate = "";
        dCreditBalance = 0;
        dCreditTop = 0;
        dReturn = 0;
        mBank = "";
        mBankNum = "";
        mZfb = "";
        mRealName = "";
    }

    /**
     * Turns only null strings into "" and leaves set strings and all four doubles untouched, so
     * after it runs every string field can be read without a null check.
     */
    public void Improve()
    {
        if(mAgent == null)
            mAgent ="";
        if(mAgentName == null)
            mAgentName ="";
        if(mAgentParent == null)
            mAgentParent ="";

        if(mAgentParentName == null)
            mAgentParentName ="";
        if(mLegalPerson == null)
            mLegalPerson ="";
        if(mLegalCardType == null)
            mLegalCardType ="";
        if(mLegalCardNum == null)
            mLegalCardNum ="";
        if(mPhone == null)
            mPhone ="";
        if(mEmail == null)
            mEmail ="";
        if(mDate == null)
            mDate ="";

        if(mBank == null)
            mBank ="";
        if(mBankNum == null)
            mBankNum ="";
        if(mZfb == null)
            mZfb ="";
        if(mRealName == null)
            mRealName ="";
    }
}
