/*
 * Drives the SDK against the platform server. It covers sign-in by tapping the login button,
 * stored logins, refused and failed logins, the account-switch prompt, and payment. A payment
 * shows a tip dialog with the wallet balance and shortfall, and its paid recharge notifies the
 * server. answer swaps one server path for a fixed JSON reply, and pay waits for the next alert
 * dialog, so each test sees what the server's answer, or its absence, produced.
 */
package cc.raltato.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.server.PlatformServer;

/** The jobs that talk to the platform server stand-in. */
public class ServerJobsTest extends SdkTestBase {

    private static AkPayParam sixYuan() {
        AkPayParam param = new AkPayParam();
        param.setProductName("60元宝");
        // With an empty wallet, the server's order answer asks for 60 coins at this price, as the
        // tip text assertions check.
        param.setPrice(6);
        param.setExtension("role-1");
        return param;
    }

    /** Pays and waits for the dialog that the server's answer (or its absence) brings. */
    private static AlertDialog pay(AkPayParam param) throws InterruptedException {
        // Kept so that the wait below ends only when a new alert dialog appears, not on one left
        // from earlier.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        YYBSDK.getInstance().pay(param);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Puts a handler in place of the server's own at that path, answering the given JSON. */
    private void answer(String path, String json) {
        server.http.removeContext(path);
        // The replacement answers status 200 with the fixed body, whatever the query.
        server.http.createContext(path, exchange -> {
            byte[] body = json.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static void recharge(AlertDialog dialog) {
        // The neutral button starts the recharge with whatever pay answer YSDKApi was set to give.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
    }

    @Test
    public void qqTapSignsInThroughTheServer() throws Exception {
        init();
        server = PlatformServer.start();
        install("com.tencent.mobileqq");
        YYBSDK.getInstance().login();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView qq = dialog.findViewById(id("raltato_q_login", "id"));
        // Press and release on the q button: the press swaps in the 02 drawable and the release
        // restores 01. The test then waits for the sign-in through the server to finish.
        qq.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(id("raltato_q_login02", "drawable"), shadowOf(qq.getDrawable()).getCreatedFromResId());
        qq.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(id("raltato_q_login01", "drawable"), shadowOf(qq.getDrawable()).getCreatedFromResId());

        waitFor(() -> AkSDKConfig.getInstance().isLogin());
        // A successful sign-in closes the dialog. Logout's code 7 data then carries the uid and an
        // account of "qq_" followed by that uid.
        assertFalse(dialog.isShowing());
        YYBSDK.getInstance().logout();
        idle();
        assertEquals(AkSDKConfig.sUid, results.get(7).getString("uid"));
        assertEquals("qq_" + AkSDKConfig.sUid, results.get(7).getString("account"));
    }

    @Test
    public void aPlatformNotInstalledShowsAToastAndKeepsTheDialog() {
        init();
        YYBSDK.getInstance().login();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No login app package is installed in this test, so the wx button shows a toast, keeps
        // the dialog open and leaves the user logged out.
        dialog.findViewById(id("raltato_wx_login", "id")).performClick();
        idle();
        assertEquals("您当前没有安装最新版本微信，请先下载并安装，登录更快更安全", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(AkSDKConfig.getInstance().isLogin());
    }

    @Test
    public void aStoredLoginSignsInToTheServerWithoutTheDialog() throws Exception {
        loggedIn();
        // Clearing only the flag keeps YSDK's record, so login signs in again with exactly one
        // server request and no dialog.
        AkSDKConfig.getInstance().setIsLogin(false);
        final int before = server.requests();
        YYBSDK.getInstance().login();
        waitFor(() -> AkSDKConfig.getInstance().isLogin());
        assertEquals(before + 1, server.requests());
        assertNull(ShadowDialog.getLatestDialog());

        // a success that carries no data object still signs in, with no uid
        AkSDKConfig.getInstance().setIsLogin(false);
        answer("/login", "{\"code\":0,\"msg\":\"\"}");
        YYBSDK.getInstance().login();
        waitFor(() -> AkSDKConfig.getInstance().isLogin());
        assertEquals("", AkSDKConfig.sUid);
    }

    @Test
    public void failedRecordsLogOutAndAServerRefusalLeavesTheUserLoggedOut() throws Exception {
        init();
        server = PlatformServer.start();
        // Each of these flags, with ret 1, makes LoginRet return false and report code 7, then
        // code 4, in that order.
        for (int flag : new int[]{1001, 3101, 7777}) {
            codes.clear();
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = flag;
            assertFalse(YYBSDK.getInstance().LoginRet(ret, true));
            assertEquals(Arrays.asList(7, 4), codes);
        }
        // A record with platform 1 and an access token but no open id still goes to the server.
        // The server refuses it, so the login flag stays false and sUid keeps its cleared null.
        UserLoginRet noOpenId = new UserLoginRet();
        noOpenId.platform = 1;
        noOpenId.token.add(new UserToken(UserLoginRet.ACCESS_TOKEN, "token"));
        assertTrue(YYBSDK.getInstance().LoginRet(noOpenId, true));
        waitFor(() -> server.requests() == 1);
        assertFalse(AkSDKConfig.getInstance().isLogin());
        assertNull(AkSDKConfig.sUid);
    }

    @Test
    public void theSwitchPromptLogsOutAndReopensTheLoginDialog() throws Exception {
        loggedIn();
        int before = server.requests();
        // left alone, the prompt closes after 3 s and the signed-in account stays, with no second login
        assertTrue(YYBSDK.getInstance().Dialog());
        AlertDialog kept = ShadowAlertDialog.getLatestAlertDialog();
        // Waits past the prompt's 3 s, then drains the looper, so the prompt's timed close has
        // run.
        Thread.sleep(3500);
        idle();
        assertFalse(kept.isShowing());
        assertEquals(before, server.requests());
        codes.clear();
        assertTrue(YYBSDK.getInstance().Dialog());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Confirming the prompt reports logout, code 7, and opens a new login dialog.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(7), codes);
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotEquals(prompt, login);
        // after the prompt's 3 s the login dialog is still open and no failure is reported
        Thread.sleep(3500);
        idle();
        assertTrue(login.isShowing());
        assertEquals(Arrays.asList(7), codes);
        // with no record any more, there is no prompt
        assertFalse(YYBSDK.getInstance().Dialog());
    }

    @Test
    public void payShowsTheShortfallAndOnlyAPaidRechargeNotifiesTheServer() throws Exception {
        loggedIn();
        AkPayParam param = sixYuan();
        AlertDialog tip = pay(param);
        // With the default empty wallet, the tip shows a balance of 0 and 60 coins still due.
        assertEquals("腾讯钱包余额：0游戏币\n还需要充值: 60游戏币", message(tip));
        int before = server.requests();
        // The first recharge uses the base answer (0, 0, 1) and makes no request. Only after (0,
        // 0, 0) does one notify request arrive, with pay channel "1".
        recharge(tip);
        YSDKApi.setNextPayAnswer(0, 0, 0);
        recharge(tip);
        waitFor(() -> server.payChannel(param.getOrderID()) != null);
        assertEquals("1", server.payChannel(param.getOrderID()));
        assertEquals(before + 1, server.requests());
    }

    @Test
    public void aWalletThatCoversThePriceSettlesThroughNotify() throws Exception {
        loggedIn();
        // A balance of 100 covers the 60 due, so the tip shows only the balance and the recharge
        // notifies with an empty pay channel.
        server.setBalance(openId(), 100);
        AkPayParam param = sixYuan();
        AlertDialog tip = pay(param);
        assertEquals("腾讯钱包余额：100游戏币", message(tip));
        recharge(tip);
        waitFor(() -> server.payChannel(param.getOrderID()) != null);
        assertEquals("", server.payChannel(param.getOrderID()));
    }

    @Test
    public void payWithoutLoginWithoutServerAndWithoutNumbers() throws Exception {
        init();
        YYBSDK.getInstance().pay(sixYuan());
        idle();
        // Three stages. No login record gives a toast. A login with no server running gives the
        // network-error tip. An order answer whose balance is not a number gives the data-error
        // tip offering the full 60.0, and its paid recharge is still logged.
        assertEquals("登录态过期，请重新登录再发起支付", ShadowToast.getTextOfLatestToast());

        YSDKApi.login(ePlatform.QQ);
        idle();
        assertEquals("网络异常!请稍后重试。", message(pay(sixYuan())));

        server = PlatformServer.start();
        answer("/order", "{\"code\":0,\"msg\":\"\",\"data\":{\"orderId\":\"YYB9\",\"balance\":\"none\"}}");
        AlertDialog failure = pay(sixYuan());
        assertEquals("充值数据获取异常,请联系开发商!\n 是否充值到腾讯钱包：60.0游戏币", message(failure));
        YSDKApi.setNextPayAnswer(0, 0, 0);
        recharge(failure);
        assertTrue(ShadowLog.getLogsForTag(AKLogUtil.TAG).toString().contains("用户支付成功，支付金额60;"));
    }

    @Test
    public void payResultsReportFailuresAndLogOut() throws Exception {
        loggedIn();
        AlertDialog tip = pay(sixYuan());
        // Each row is a pay answer, and the matching entry of expected lists the result codes it
        // must report, ranging from none to 11 followed by 7. The same tip dialog is reused for
        // every recharge.
        int[][] answers = {{0, 0, 2}, {1, 4001, 0}, {1, 4002, 0}, {1, 3100, 0}, {1, 9999, 0}};
        List<?>[] expected = {Arrays.asList(11), Collections.emptyList(), Arrays.asList(7), Arrays.asList(7),
                Arrays.asList(11, 7)};
        for (int i = 0; i < answers.length; i++) {
            codes.clear();
            YSDKApi.setNextPayAnswer(answers[i][0], answers[i][1], answers[i][2]);
            recharge(tip);
            assertEquals("answer " + i, expected[i], codes);
        }
    }
}
