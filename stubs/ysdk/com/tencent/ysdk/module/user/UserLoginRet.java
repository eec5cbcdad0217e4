/*
 * Stand-in for Tencent YSDK, which no registry serves: only the members that YYBSDK calls.
 */
package com.tencent.ysdk.module.user;

import java.util.ArrayList;
import java.util.List;

/** A login record. Its tokens are typed: ACCESS_TOKEN for the access token, PAY_TOKEN for the pay token. */
public class UserLoginRet {
    public static final int ACCESS_TOKEN = 1;
    public static final int PAY_TOKEN = 2;

    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public List<UserToken> token = new ArrayList<UserToken>();

    public String getAccessToken() {
        return tokenOfType(ACCESS_TOKEN);
    }

    public String getPayToken() {
        return tokenOfType(PAY_TOKEN);
    }

    private String tokenOfType(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t.value;
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", platform=" + platform
                + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}
