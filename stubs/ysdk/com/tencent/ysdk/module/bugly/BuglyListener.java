/*
 * Stand-in for Tencent YSDK, which no registry serves: only the members that YYBSDK calls.
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
