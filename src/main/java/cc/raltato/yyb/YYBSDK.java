/*
 * Connects the host game framework (AkSDK) to YSDK through one shared instance that holds the
 * activity, the platform tokens, the verified uid and account, and the current payment. init must
 * run first because every other method reads the cached activity; initChannelSDK then starts YSDK,
 * registers userListener and reports result code 1. Login goes through LoginRet: a stored login
 * record, or a QQ/WX choice in the login dialog whose answer returns via userListener, is checked
 * and its tokens cached by GetYYBParam, which can also verify them with the framework server to
 * get uid and account. Payment re-checks the record, asks YYBGet for an order, shows the wallet
 * balance, recharges through YSDK and tells the server through YYBGet.notiServer. Lifecycle calls
 * reach YSDK only after the init flag is set.
 */
package cc.raltato.yyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.AKHttpUtil;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.framework.util.PlatformConfig;
import cc.sylerel.framework.util.StringUtil;
import cc.sylerel.openapi.AkSDK;
import cc.raltato.yyb.plugin.YYBFloatViewManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state below lives in the single instance, so each new login or payment overwrites what the
 * last one left.
 */
public class YYBSDK {
    /**
     * Created lazily by getInstance.
     */
    private static YYBSDK instance;
    /**
     * Set only by init(); every dialog, toast, resource lookup and YSDK call reads it, so init()
     * must run before any other method here.
     */
    private Activity mActivity;

    /**
     * Filled in GetYYBParam from the server's login answer; stays null until the first verified
     * login and becomes "" when the answer lacks the key. Sent in the logout result and to
     * notiServer.
     */
    private String mUid;
    private String mAccount;
    /**
     * Built once by getLoginDialog and reused, so isShowing checks and LoginRet's dismiss all
     * refer to the same window.
     */
    private Dialog mLoginDialog;

    /**
     * Copied from the YSDK login record in GetYYBParam and passed unchanged to YYBGet.getOrder, so
     * they reflect the last record LoginRet accepted.
     */
    private String mOpenId;
    private String mAccessToken;
    private String mOpenKey;
    private String mPf;
    private String mPfkey;
    /**
     * Set by yybPay so the recharge listener reports the param of the most recent recharge.
     */
    private AkPayParam mPayParam;
    /**
     * Shortfall from the order response, written by PayTip; the recharge button reads this field
     * at click time, not a copy.
     */
    private int amountDue = 0;
    private boolean OpenTimes = false;
    /**
     * Starts true; createRole, enterGame and roleUpLevel clear it and nothing here sets it again,
     * so after any of them onResume stops re-showing the float view.
     */
    private boolean isShowFloat = true;
    private String TAG = YYBSDK.class.getSimpleName();

    private YYBSDK() {
    }

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized YYBSDK getInstance() {
        if (instance == null) {
            instance = new YYBSDK();
        }
        return instance;
    }

    /**
     * Must come before initChannelSDK and all other calls, which dereference mActivity.
     */
    public void init() {
        mActivity = AkSDK.getInstance().getActivity();

    }

    //启动初始化代码
    public void initChannelSDK() {
        // Runs on the UI thread, where the float view is created and where YSDK is started.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // When YSDK reports a different activity, this one is finished and nothing else
                // runs, so the init flag stays false, lifecycle forwarding stays off and result 1
                // is never sent.
                if (YSDKApi.isDifferentActivity(mActivity)) {
                    mActivity.finish();
                } else {
                    // userListener is registered before handleIntent, so a login or wakeup carried
                    // by the launch intent already has a listener to reach.
                    YSDKApi.onCreate(mActivity);
                    //设置其他监听
                    YSDKApi.setUserListener(userListener);
                    YSDKApi.setBuglyListener(new BuglyListener() {
                        @Override
                        public String OnCrashExtMessageNotify() {
                            //不附加额外的文本信息
                            return null;
                        }

                        @Override
                        public byte[] OnCrashExtDataNotify() {
                            //不附加额外的二进制信息
                            return null;
                        }
                    });
                    AKLogUtil.d("LoginPlatform is not Hall");
                    YSDKApi.handleIntent(mActivity.getIntent());
                    //标记SDK初始化完成
                    AkSDKConfig.getInstance().setIsInit(true);
                    YYBFloatViewManager.createFloatView(mActivity);
                    // The framework is told init finished with game, partner and channel ids and
                    // the package name, which defaults to "" when not configured; a JSONException
                    // from put skips the callback.
                    JSONObject initInfo = new JSONObject();
                    try {
                        initInfo.put("game_id", AkSDKConfig.AK_GAMEID);
                        initInfo.put("partner_id", AkSDKConfig.AK_PARTNERID);
                        initInfo.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
                        initInfo.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
                        AkSDK.getInstance().getResultCallback().onResult(1, initInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * CheckRefreshTokenEx returns true only when the stored record has flag 0; otherwise LoginRet
     * has already logged out and reported result 4, and the login dialog is shown for a fresh QQ
     * or WX login.
     */
    public void login() {
        YYBFloatViewManager.showFloatView(mActivity);
        if(!CheckRefreshTokenEx()){
            showLoginDialog();
        }
    }

    /**
     * Returns true only when a stored login exists (flag 0), and then offers to switch accounts;
     * confirming logs out and opens the login dialog. With no stored login it shows nothing and
     * returns false.
     */
    public boolean Dialog() {
        OpenTimes = true;
        boolean res = false;
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            res = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("已有登录账号,是否切换");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    letUserLogout();
                    showLoginDialog();
                }
            });
            final AlertDialog Dia = builder.create();
            // Unless confirm has already closed it, the prompt closes itself after 3 seconds and,
            // when the framework is not logged in yet, the record is checked again.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The isShowing check keeps the timeout from acting after the confirm button
                    // already closed the prompt.
                    if (Dia != null && Dia.isShowing()) {
                        Dia.dismiss();
                        if (!AkSDKConfig.getInstance().isLogin()) {
                            CheckRefreshTokenEx();
                        }
                    }
                }
            });
            th.start();
            Dia.show();
        }
        return res;
    }

    /**
     * Same path as letUserLogout, including its silence before init.
     */
    public void logout() {
        letUserLogout();
    }

    //调用注销接口
    public void letUserLogout() {
        if (AkSDKConfig.getInstance().isInit()) {
            AKLogUtil.d("logoutfunc");
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    YSDKApi.logout();
                    AkSDKConfig.getInstance().setIsLogin(false);
                    JSONObject js = new JSONObject();
                    try {
                        js.put("uid", mUid);
                        js.put("account",mAccount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AkSDK.getInstance().getResultCallback().onResult(7, js);

                }
            });
        }
    }

    /**
     * 购买提示
     *
     * @param paramString
     */
    private void BuyCompileTip(String paramString) {

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity);
        localBuilder.setInverseBackgroundForced(true);
        localBuilder.setTitle("温馨提示!");
        localBuilder.setMessage(paramString);
        localBuilder.setPositiveButton("确认", null);
        localBuilder.setCancelable(false);

        localBuilder.show();
    }

    /**
     * 支付失败提示
     */
    private void PayFailTip(final AkPayParam param, final int payFailType) {

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity);
        localBuilder.setInverseBackgroundForced(true);
        localBuilder.setTitle("购买" + param.getProductName());
        if (payFailType == 1) {
            localBuilder.setMessage("网络异常!请稍后重试。");
        }
        if (payFailType == 2) {
            localBuilder.setMessage("充值数据获取异常,请联系开发商!\n 是否充值到腾讯钱包：" + param.getPrice() + "游戏币");
        }
        localBuilder.setPositiveButton("回到游戏", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (payFailType == 2) {
            localBuilder.setNeutralButton("充值", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    yybPay(param, param.getPrice() + "");
                }
            });
        }
        localBuilder.setCancelable(false);
        localBuilder.show();
    }

    /**
     * 支付提示
     *
     * @param jsonObj
     */
    private void PayTip(final AkPayParam param, JSONObject jsonObj) {
        // Reset first so a response that fails to parse leaves no shortfall from an earlier order.
        amountDue = 0;
        try {
            // Both keys are required; a missing or non-integer one throws and falls to PayFailTip
            // type 2. Example: balance 30 and amount 30 show the balance plus a 30-coin shortfall;
            // amount 0 shows the balance only.
            int balance = jsonObj.getInt("balance");
            amountDue = jsonObj.getInt("amount");
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity);
            localBuilder.setInverseBackgroundForced(true);
            localBuilder.setTitle("购买" + param.getProductName());
            localBuilder.setMessage("腾讯钱包余额：" + balance + "游戏币"
                    + (amountDue > 0 ? "\n还需要充值: " + amountDue + "游戏币" : ""));
            localBuilder.setPositiveButton("回到游戏", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // With a shortfall, recharge exactly that amount; with none, the wallet already covers
            // the order, so the server is notified at once with the full price and an empty pay
            // channel.
            localBuilder.setNeutralButton("充值", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (amountDue > 0) {
                        yybPay(param, amountDue + "");
                    } else {
                        YYBGet.notiServer(param, mAccount, param.getOrderID(), AkSDKConfig.sUid, param.getPrice() + "", "");
                    }
                }
            });
            localBuilder.setCancelable(false);
            localBuilder.show();
        } catch (JSONException e) {
            PayFailTip(param, 2);
            e.printStackTrace();
        }
    }

    /**
     * 支付
     *
     * @param param
     */
    public void pay(final AkPayParam param) {
        String userpf;
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        boolean isLogin = LoginRet(ret, false);
        if (!isLogin) {
            showToastTips("登录态过期，请重新登录再发起支付");
            return;
        }
        // Any platform other than QQ is treated as wx when ordering.
        if (ePlatform.getEnum(ret.platform) == ePlatform.QQ) {
            userpf = "qq";
        } else {
            userpf = "wx";
        }
        // The param's price is overwritten in place with ten times its value; e.g. 6 becomes 60,
        // and this scaled value is what the order request, the pay tips and notiServer see.
        float price = param.getPrice() * 10;
        param.setPrice(price);
        YYBGet.getOrder(mUid, userpf, mOpenId, mAccessToken, mOpenKey, mPf, mPfkey, param, new YYBGet.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optString yields "" when the response has no orderId, and that empty id is still
                // stored and used.
                String orderID = data.optString("orderId");
                param.setOrderID(orderID);
                PayTip(param, data);
            }

            @Override
            public void Fail(String err) {
                PayFailTip(param, 1);
            }

        });

    }

    /**
     * The drawable "raltato_yuanbao" must exist. decodeResource returns null for a missing
     * resource, and compress is then called on it.
     */
    private void yybPay(final AkPayParam param, String amount) {

        // The icon is compressed to PNG bytes for the recharge screen.
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), mActivity.getResources().getIdentifier("raltato_yuanbao", "drawable", mActivity.getPackageName()));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();
        // Kept in the field so the listener below reads the param of this recharge.
        mPayParam = param;
        YSDKApi.recharge(
                "1",    //zoneId 大区ID
                amount,    //充值数额
                false,    //是否可以更改充值金额
                appResData,    //充值界面显示的图标
                param.getExtension(),    //扩展信息
                new PayListener() {
                    @Override
                    public void OnPayNotify(PayRet ret) {
                        AKLogUtil.d(ret.toString());
                        // ret.ret 0 means the call completed and payState tells the outcome;
                        // otherwise flag tells the error. Only a successful payment notifies the
                        // server; among payState values only the exception case reports result 11,
                        // and cancel or unknown are merely logged.
                        if (ret.ret == 0) {
                            switch (ret.payState) {
                                case 0:
                                    //支付成功，通知服务端
                                    AKLogUtil.d("用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel
                                            + ";发货状态：" + ret.provideState + ";业务类型：" + ret.extendInfo + ";建议查询余额：" + ret.toString());
                                    YYBGet.notiServer(mPayParam, mAccount, mPayParam.getOrderID(), AkSDKConfig.sUid, mPayParam.getPrice() + "", ret.payChannel + "");
                                    break;
                                case 1:
                                    //取消支付
                                    showToastTipsforInfo("用户取消支付：" + ret.toString());
                                    break;
                                case 2:
                                    //支付异常
                                    showToastTipsforInfo("支付异常" + ret.toString());
                                    AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                                    break;
                                case -1:
                                    //支付结果未知
                                    showToastTipsforInfo("用户支付结果未知，建议查询余额：" + ret.toString());
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // 4002 and 3100 log out; 4001 (cancel) only logs; any other flag
                            // reports result 11 and also logs out.
                            switch (ret.flag) {
                                case 4002:
                                    // 传入参数错误
                                    showToastTipsforInfo("支付失败，参数错误" + ret.toString());
                                    letUserLogout();
                                    break;
                                case 4001:
                                    // 用户取消
                                    showToastTipsforInfo("用户取消支付：" + ret.toString());
                                    break;
                                case 3100:
                                    // 登录态过期
                                    showToastTipsforInfo("登录态过期，请重新登录：" + ret.toString());
                                    letUserLogout();
                                    break;
                                default:
                                    showToastTipsforInfo("支付异常" + ret.toString());
                                    AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                                    letUserLogout();
                                    break;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Each of the three role events logs its role info, clears isShowFloat so onResume stops
     * re-showing the float view, and hides the view on the UI thread.
     */
    public void createRole() {
        AKLogUtil.d("YYBcreateRole :" + AkSDKConfig.onCreateRoleInfo.toString());
        isShowFloat = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YYBFloatViewManager.hideFloatView(mActivity);
            }
        });
    }

    public void enterGame() {
        AKLogUtil.d("YYBenterGame :" + AkSDKConfig.onEnterRoleInfo.toString());
        isShowFloat = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YYBFloatViewManager.hideFloatView(mActivity);
            }
        });
    }

    public void roleUpLevel() {
        AKLogUtil.d("YYBroleUpLevel :" + AkSDKConfig.onLevelUpRoleInfo.toString());
        isShowFloat = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YYBFloatViewManager.hideFloatView(mActivity);
            }
        });
    }

    /**
     * Built only when not already showing, so repeated calls neither stack dialogs nor re-bind
     * listeners. The Back key is swallowed and the dialog is not cancelable, so it closes only
     * when LoginRet dismisses it after a login answer.
     */
    private void showLoginDialog() {
        Dialog loginDialog = getLoginDialog();
        if (!loginDialog.isShowing()) {
            loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                }
            });
            // Layout, ids and drawables are looked up by name at run time, so these resources must
            // exist in the host package.
            int layoutResID = mActivity.getResources().getIdentifier("raltato_msdklogin", "layout",
                    mActivity.getPackageName());
            loginDialog.setContentView(layoutResID);
            loginDialog.setCancelable(false);
            loginDialog.show();
            //qq wx login btn
            int iv_qq_id = mActivity.getResources().getIdentifier("raltato_q_login", "id",
                    mActivity.getPackageName());
            int iv_wx_id = mActivity.getResources().getIdentifier("raltato_wx_login", "id",
                    mActivity.getPackageName());
            // The button views exist only after setContentView, so they are looked up after it.
            final ImageView iv_qq = loginDialog.findViewById(iv_qq_id);
            final ImageView iv_wx = loginDialog.findViewById(iv_wx_id);

            final int iv_qq_login1_id = mActivity.getResources().getIdentifier("raltato_q_login01", "drawable",
                    mActivity.getPackageName());
            final int iv_qq_login2_id = mActivity.getResources().getIdentifier("raltato_q_login02", "drawable",
                    mActivity.getPackageName());
            final int iv_wx_login1_id = mActivity.getResources().getIdentifier("raltato_wx_login01", "drawable",
                    mActivity.getPackageName());
            final int iv_wx_login2_id = mActivity.getResources().getIdentifier("raltato_wx_login02", "drawable",
                    mActivity.getPackageName());
            // Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP; returning false
            // leaves the event unconsumed so the click listener still fires.
            iv_qq.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        iv_qq.setImageDrawable(mActivity.getResources().getDrawable(iv_qq_login2_id));
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        iv_qq.setImageDrawable(mActivity.getResources().getDrawable(iv_qq_login1_id));
                    }
                    return false;
                }
            });
            iv_wx.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        iv_wx.setImageDrawable(mActivity.getResources().getDrawable(iv_wx_login2_id));
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        iv_wx.setImageDrawable(mActivity.getResources().getDrawable(iv_wx_login1_id));
                    }
                    return false;
                }
            });
            // YSDKApi.login answers later through userListener.OnLoginNotify, which runs LoginRet
            // with server verification.
            iv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
                        YSDKApi.login(ePlatform.QQ);
                    } else {
                        Toast.makeText(mActivity,"您当前没有安装最新版本QQ，请先下载并安装，登录更快更安全", Toast.LENGTH_LONG).show();
                    }
                }
            });
            iv_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (YSDKApi.isPlatformInstalled(ePlatform.WX)) {
                        YSDKApi.login(ePlatform.WX);
                    } else {
                        Toast.makeText(mActivity,"您当前没有安装最新版本微信，请先下载并安装，登录更快更安全",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Style is resolved by name; the dialog is created once and cached.
     */
    private Dialog getLoginDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new Dialog(mActivity,
                    mActivity.getResources().getIdentifier("raltato_load_dialog", "style", mActivity.getPackageName()));
        }
        return mLoginDialog;
    }

    /**
     * Posts through AkSDK's main-thread runner so it can be called from any thread.
     */
    private void showToast(final String msg) {
        AkSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 异账号提示
    private void showDiffLogin() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!YSDKApi.switchUser(false)) {

                            letUserLogout();
                        }
                    }
                });
                builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!YSDKApi.switchUser(true)) {

                            letUserLogout();
                        }
                    }
                });
                builder.show();
            }

        });
    }

    //调用登录接口
    private void letUserLogin() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                UserLoginRet ret = new UserLoginRet();
                YSDKApi.getLoginRecord(ret);
                AKLogUtil.d("letUserLogin flag: " + ret.flag);
                AKLogUtil.d("AKLogUtil platform: " + ret.platform);
                if (ret.ret != 0) {
                    AKLogUtil.d("AKLogUtil UserLogin error!!!");
                    letUserLogout();
                } else {
                    // 1 为QQ，2 为微信
                    if (ret.platform == 1) {
                        YSDKApi.login(ePlatform.QQ);
                    } else if (ret.platform == 2) {
                        YSDKApi.login(ePlatform.WX);
                    }
                }
            }
        });
    }

    //游戏主动登录回调
    private UserListener userListener = new UserListener() {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            LoginRet(ret, true);
        }

        //被动唤起登录
        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            AKLogUtil.d(TAG + "OnWakeupNotify:called");
            AKLogUtil.d(TAG + "OnWakeupNotify:flag:" + ret.flag);
            AKLogUtil.d(TAG + "OnWakeupNotify:msg:" + ret.msg);
            AKLogUtil.d(TAG + "OnWakeupNotify:platform:" + ret.platform);
            // 3302 时不做处理
            if (3302 != ret.flag) {
                if (ret.flag == 3303) {
                    // 拉起的账号与本地账号不一致，提示用户选择
                    AKLogUtil.d(TAG + "OnWakeupNotify:diff account");
                    showDiffLogin();
                } else if (ret.flag == 3301) {
                    // 需要重新登录
                    AKLogUtil.d(TAG + "OnWakeupNotify:need login");
                    letUserLogout();
                } else {
                    AKLogUtil.d(TAG + "OnWakeupNotify:logout");
                    letUserLogout();
                }
            }
        }

        //关系链查询回调，未使用
        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {

        }
    };

    /**
     * Forwards activity results to YSDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {
    }

    /**
     * YSDK is only touched after init, because before initChannelSDK ran YSDKApi.onCreate it has
     * not been started.
     */
    public void onPause() {
        if (AkSDKConfig.getInstance().isInit()) {
            YSDKApi.onPause(mActivity);
        }
    }

    public void onResume() {
        if (AkSDKConfig.getInstance().isInit()) {
            YSDKApi.onResume(mActivity);
        }
        // The float view is re-shown regardless of init, but only until a role event clears
        // isShowFloat.
        if (isShowFloat) {
            YYBFloatViewManager.showFloatView(mActivity);
        }
    }

    /**
     * Intents arriving while running go to YSDK, whose wakeup answers reach OnWakeupNotify.
     */
    public void onNewIntent(Intent newIntent) {
        if (AkSDKConfig.getInstance().isInit()) {
            YSDKApi.handleIntent(newIntent);
        }
    }

    public void onStop() {
        if (AkSDKConfig.getInstance().isInit()) {
            YSDKApi.onStop(mActivity);
        }
        // Hidden on every stop, so visibility depends on onResume and isShowFloat afterwards.
        YYBFloatViewManager.hideFloatView(mActivity);
    }

    public void onDestroy() {
        // Releases the float view created in initChannelSDK.
        YYBFloatViewManager.destroyFloatView(mActivity);
    }

    public void onRestart() {
        if (AkSDKConfig.getInstance().isInit()) {
            YSDKApi.onRestart(mActivity);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    // 显示悬浮窗，开放接口
    public void showFloat() {
        YYBFloatViewManager.showFloatView(mActivity);
    }

    // 隐藏悬浮窗，开放接口
    public void closeFloat() {
        YYBFloatViewManager.hideFloatView(mActivity);
    }

    /**
     * Reads YSDK's stored login record and runs it through LoginRet with server verification; true
     * only for flag 0. Failure paths log out and report result 4 as a side effect.
     */
    public boolean CheckRefreshTokenEx() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return LoginRet(ret, true);
    }

    /**
     * Caches the record's tokens for later orders; token.get(0) requires the record to hold at
     * least one token. The server login string joins access token, platform and open id, e.g.
     * "abc|wx|o123".
     */
    void GetYYBParam(UserLoginRet ret, boolean isAkSDKLogin) {
        mOpenId = ret.open_id;
        mAccessToken = ret.getAccessToken();
        mOpenKey = ret.getPayToken();
        mPf = ret.pf;
        mPfkey = ret.pf_key;
        int type = ret.token.get(0).type;
        String param = "";
        ePlatform platform = ePlatform.getEnum(ret.platform);
        if (platform == ePlatform.QQ) {
            param = mAccessToken + "|qq|" + mOpenId;
        } else if (platform == ePlatform.WX) {
            param = mAccessToken + "|wx|" + mOpenId;
        } else if (platform == ePlatform.None) {
            letUserLogout();
            return;
        }
        AKLogUtil.d("open_id = " + mOpenId + "\n" +
                "type = " + type);

        // Only with isAkSDKLogin is the token sent to the framework server; pay passes false and
        // skips it.
        if (isAkSDKLogin) {
            AKLogUtil.d("更新应用宝AccessToken,登录验证融合SDK");
            AKHttpUtil.login(mActivity, param, new AKHttpUtil.SuccessCallback() {

                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        JSONObject jsObj = new JSONObject();
                        // uid and uname sit under "data"; a missing "data" leaves an empty object,
                        // so both become "" yet the login flag is still set.
                        if (data.has("data")) {
                            jsObj = data.getJSONObject("data");
                        }
                        mUid = jsObj.has("uid") ? jsObj.getString("uid") : "";
                        mAccount =jsObj.has("uname") ? jsObj.getString("uname") :"";
                        AkSDKConfig.getInstance().setIsLogin(true);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                // A failed server login changes nothing here: the login flag and uid stay as they
                // were and no result is reported.
                @Override
                public void onFaile(String err) {

                }
            });
        }
    }

    // 关于登录
    public boolean LoginRet(UserLoginRet ret, boolean isAkSDKLogin) {
        boolean res = false;
        getLoginDialog().dismiss();
        AKLogUtil.d(TAG + "called");
        AKLogUtil.d(TAG + "ret.flag" + ret.flag);
        AKLogUtil.d(TAG + ret.toString());
        switch (ret.flag) {
            case 0: {
                res = true;
                GetYYBParam(ret, isAkSDKLogin);
                break;
            }
            case 1001: {
                //用户取消授权
                letUserLogout();
                showToastTipsforInfo("用户取消授权，请重试");
                break;
            }
            case 1002: {
                //"QQ登录失败"
                res = false;
                letUserLogout();
                showToastTipsforInfo("QQ登录失败，请重试");
                break;
            }
            case 1003: {
                //"QQ登录异常"
                res = false;
                letUserLogout();
                showToastTipsforInfo("QQ登录异常，请重试");
                break;
            }
            case 1004: {
                //"手机未安装手Q"
                res = false;
                letUserLogout();
                showToastTipsforInfo("手机未安装手Q，请安装后重试");
                break;
            }
            case 1005: {
                //"手机手Q版本太低"
                res = false;
                letUserLogout();
                showToastTipsforInfo("手机手Q版本太低，请升级后重试");
                break;
            }
            case 2000: {
                //"手机未安装微信"
                res = false;
                letUserLogout();
                showToastTipsforInfo("手机未安装微信，请安装后重试");
                break;
            }
            case 2001: {
                //"手机微信版本太低"
                res = false;
                letUserLogout();
                showToastTipsforInfo("手机微信版本太低，请升级后重试");
                break;
            }
            case 2002: {
                res = false;
                letUserLogout();
                showToastTipsforInfo("用户取消授权，请重试");
                break;
            }
            case 2003: {
                //"用户拒绝了授权"
                res = false;
                letUserLogout();
                showToastTipsforInfo("用户拒绝了授权，请重试");
                break;
            }
            case 2004: {
                //"微信登录失败"
                res = false;
                letUserLogout();
                showToastTipsforInfo("微信登录失败，请重试");
                break;
            }
            case 3100: {
                //您尚未登录或者之前的登录已过期，请重试
                res = false;
                letUserLogout();
                showToastTipsforInfo("您尚未登录或者之前的登录已过期，请重试");
                break;
            }
            case 3101: {
                //账号没有进行实名认证
                res = false;
                letUserLogout();
                showToastTipsforInfo("您的账号没有进行实名认证，请实名认证后重试");
                break;
            }
            default:
                res = false;
                letUserLogout();
                break;
        }
        if (!res) {
            AkSDK.getInstance().getResultCallback().onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));
        }
        return res;
    }

    /**
     * Writes only to the debug log and shows nothing on screen, so the messages passed in never
     * reach the user.
     */
    public void showToastTipsforInfo(String str) {
        AKLogUtil.d(str);
    }

    /**
     * Shows the toast directly with no thread switch, so callers must be on the UI thread.
     */
    public void showToastTips(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
    }
}
