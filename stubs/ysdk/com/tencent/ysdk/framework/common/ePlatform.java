/*
 * Stand-in for Tencent YSDK, which no registry serves: only the members that YYBSDK calls.
 */
package com.tencent.ysdk.framework.common;

/** Sign-in platforms; the ordinal is the platform number of a login record: 1 QQ, 2 WeChat. */
public enum ePlatform {
    None, QQ, WX;

    public static ePlatform getEnum(int platform) {
        return platform > 0 && platform < values().length ? values()[platform] : None;
    }
}
