/*
 * Stand-in for Tencent YSDK, which no registry serves: only the members that YYBSDK calls.
 * Sign-in and the Tencent wallet are not rebuilt: login keeps a local record for the platform,
 * and recharge answers unpaid unless a test's own call sets the next answer.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YSDKApi {
    /** The extras of an intent that carries the account that launched the app. */
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_OPEN_ID = "open_id";

    private static final Map<ePlatform, String> openIds = new HashMap<ePlatform, String>();
    private static Activity activity;
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static UserLoginRet record;
    private static WakeupRet wakeup;
    private static int nextRet = 0, nextFlag = 0, nextPayState = 1;

    public static void onCreate(Activity a) {
        activity = a;
    }

    /** True when another remembered activity is still alive. */
    public static boolean isDifferentActivity(Activity a) {
        return activity != null && activity != a && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform == ePlatform.QQ ? "com.tencent.mobileqq" : "com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Signs in at once with the platform's account, whose open id stays the same. */
    public static void login(ePlatform platform) {
        if (!openIds.containsKey(platform)) {
            openIds.put(platform, UUID.randomUUID().toString().replace("-", ""));
        }
        signIn(platform.ordinal(), openIds.get(platform));
    }

    private static void signIn(int platform, String openId) {
        UserLoginRet r = new UserLoginRet();
        r.platform = platform;
        r.open_id = openId;
        r.pf = "yyb_" + ePlatform.getEnum(platform).name().toLowerCase();
        r.pf_key = UUID.randomUUID().toString();
        r.token.add(new UserToken(UserLoginRet.ACCESS_TOKEN, UUID.randomUUID().toString()));
        r.token.add(new UserToken(UserLoginRet.PAY_TOKEN, UUID.randomUUID().toString()));
        record = r;
        final UserLoginRet notice = new UserLoginRet();
        getLoginRecord(notice);
        post(new Runnable() {
            public void run() {
                userListener.OnLoginNotify(notice);
            }
        });
    }

    /** Copies the kept record into ret; with none, ret 1 and flag 3100 (not logged in). */
    public static void getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.ret = 1;
            ret.flag = 3100;
            return;
        }
        ret.ret = record.ret;
        ret.flag = record.flag;
        ret.msg = record.msg;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.token.addAll(record.token);
    }

    public static void logout() {
        record = null;
    }

    /** An intent with an account in its extras is a wakeup: 3301 no record, 3302 same account, 3303 another. */
    public static void handleIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_OPEN_ID) == null) {
            return;
        }
        final WakeupRet w = new WakeupRet();
        w.platform = intent.getIntExtra(EXTRA_PLATFORM, 0);
        w.open_id = intent.getStringExtra(EXTRA_OPEN_ID);
        w.flag = record == null ? 3301 : record.open_id.equals(w.open_id) ? 3302 : 3303;
        wakeup = w;
        post(new Runnable() {
            public void run() {
                userListener.OnWakeupNotify(w);
            }
        });
    }

    /** true takes the waking account as the record, false keeps the local one; answers whether a record exists. */
    public static boolean switchUser(boolean switchToLaunchUser) {
        if (switchToLaunchUser && wakeup != null) {
            signIn(wakeup.platform, wakeup.open_id);
        }
        wakeup = null;
        return record != null;
    }

    /** Answers unpaid (ret 0, payState 1) unless a test set the next answer. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExtInfo, final PayListener listener) {
        final PayRet r = new PayRet();
        r.ret = nextRet;
        r.flag = nextFlag;
        r.payState = nextPayState;
        r.extendInfo = ysdkExtInfo;
        if (r.ret == 0 && r.payState == 0) {
            r.realSaveNum = Math.round(Float.parseFloat(saveValue));
            r.payChannel = 1;
        }
        setNextPayAnswer(0, 0, 1);
        post(new Runnable() {
            public void run() {
                listener.OnPayNotify(r);
            }
        });
    }

    /** Test hook: the next recharge answers with these values; payState 0 with ret 0 is paid. */
    public static void setNextPayAnswer(int ret, int flag, int payState) {
        nextRet = ret;
        nextFlag = flag;
        nextPayState = payState;
    }

    public static void onPause(Activity a) {
    }

    public static void onResume(Activity a) {
    }

    public static void onStop(Activity a) {
    }

    public static void onRestart(Activity a) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
