/*
 * Stand-in for Tencent YSDK, which no registry serves: only the members that YYBSDK calls.
 */
package com.tencent.ysdk.module.pay;

/** ret 0: the call went through and payState tells the outcome (0 paid, 1 cancelled, 2 failed, -1 unknown). */
public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", realSaveNum=" + realSaveNum
                + ", payChannel=" + payChannel + ", provideState=" + provideState + ", extendInfo=" + extendInfo + "}";
    }
}
