/*
 * Tests of YYBSDK itself: what init reports, init from a second activity, the login dialog and
 * logout. They also cover role events and lifecycle calls on the float ball, and wake-up intents,
 * including the switch to another account. Each test starts from the cleared singletons of
 * SdkTestBase and reads the result codes its callback recorded.
 */
package cc.raltato.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.ysdk.api.YSDKApi;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.AKLogUtil;
import cc.sylerel.openapi.AkSDK;

public class YYBSDKTest extends SdkTestBase {

    /**
     * Builds the intent that YSDKApi reads on a wake-up, carrying a platform number and an open
     * id.
     */
    private static Intent wakeup(int platform, String openId) {
        return new Intent().putExtra(YSDKApi.EXTRA_PLATFORM, platform).putExtra(YSDKApi.EXTRA_OPEN_ID, openId);
    }

    @Test
    public void initReportsTheConfigIdsAndBuildsAHiddenBall() throws Exception {
        init();
        // Code 1's data carries the ids and the game package from ak_config.properties; the ball
        // exists but is hidden.
        JSONObject info = results.get(1);
        assertEquals("1001", info.getString("game_id"));
        assertEquals("1", info.getString("partner_id"));
        assertEquals("yyb", info.getString("channel_id"));
        assertEquals("cc.raltato.yyb.game", info.getString("game_pkg"));
        assertTrue(AkSDKConfig.getInstance().isInit());
        assertFalse(ballShown());
    }

    @Test
    public void aSecondActivityIsFinishedWithoutInit() {
        init();
        codes.clear();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Init with a second activity finishes that activity and reports nothing, not even code 1.
        AkSDK.getInstance().init(second, callback);
        idle();
        assertTrue(second.isFinishing());
        assertEquals(Collections.emptyList(), codes);
    }

    @Test
    public void loginWithoutRecordShowsTheDialogThatBackDoesNotClose() {
        init();
        codes.clear();
        YYBSDK.getInstance().login();
        idle();
        // With no login record, login reports code 7 then code 4 and shows the ball. It also opens
        // a dialog with both buttons, and a back press does not close it.
        assertEquals(Arrays.asList(7, 4), codes);
        assertTrue(ballShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(id("raltato_q_login", "id")));
        assertNotNull(dialog.findViewById(id("raltato_wx_login", "id")));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logoutReportsUidAndAccountOnlyAfterInit() throws Exception {
        // Before init, logout reports nothing.
        YYBSDK.getInstance().logout();
        idle();
        assertEquals(Collections.emptyList(), codes);
        loggedIn();
        YYBSDK.getInstance().logout();
        idle();
        assertEquals(AkSDKConfig.sUid, results.get(7).getString("uid"));
        assertEquals("qq_" + AkSDKConfig.sUid, results.get(7).getString("account"));
        assertFalse(AkSDKConfig.getInstance().isLogin());
    }

    @Test
    public void roleEventsLogTheRoleAndKeepTheBallHiddenOnResume() throws Exception {
        init();
        YYBSDK sdk = YYBSDK.getInstance();
        AkSDKConfig.onCreateRoleInfo = new JSONObject().put("role", "created");
        AkSDKConfig.onEnterRoleInfo = new JSONObject().put("role", "entered");
        AkSDKConfig.onLevelUpRoleInfo = new JSONObject().put("role", "levelled");
        // Each role event hides the ball, and the following onResume leaves it hidden. A later
        // showFloat shows it again, and each event logs its role JSON.
        for (Runnable event : new Runnable[]{sdk::createRole, sdk::enterGame, sdk::roleUpLevel}) {
            sdk.showFloat();
            event.run();
            sdk.onResume();
            idle();
            assertFalse(ballShown());
        }
        sdk.showFloat();
        assertTrue(ballShown());
        String log = ShadowLog.getLogsForTag(AKLogUtil.TAG).toString();
        assertTrue(log.contains("YYBcreateRole :{\"role\":\"created\"}"));
        assertTrue(log.contains("YYBenterGame :{\"role\":\"entered\"}"));
        assertTrue(log.contains("YYBroleUpLevel :{\"role\":\"levelled\"}"));
    }

    @Test
    public void lifecycleShowsHidesAndDropsTheBall() {
        init();
        YYBSDK sdk = YYBSDK.getInstance();
        // onResume shows the ball, onStop hides it, onDestroy removes it, and showFloat afterwards
        // adds none back.
        sdk.onResume();
        assertTrue(ballShown());
        sdk.onStop();
        assertFalse(ballShown());
        sdk.onDestroy();
        assertNull(ball());
        sdk.showFloat();
        assertNull(ball());
    }

    @Test
    public void newIntentReachesYsdkOnlyAfterInit() {
        YYBSDK.getInstance().onNewIntent(wakeup(1, "someone"));
        idle();
        init();
        codes.clear();
        // After init, the same intent, with no local login record, reports only logout, code 7.
        YYBSDK.getInstance().onNewIntent(wakeup(1, "someone"));
        idle();
        // no local record: 3301 logs out
        assertEquals(Arrays.asList(7), codes);
    }

    @Test
    public void wakeupByAnotherAccountOffersTheSwitch() throws Exception {
        loggedIn();
        codes.clear();
        YYBSDK sdk = YYBSDK.getInstance();
        String local = openId();
        // A wake-up carrying the local open id brings no prompt.
        sdk.onNewIntent(wakeup(1, local));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        sdk.onNewIntent(wakeup(2, "another"));
        idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the prompt keeps the local account.
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(local, openId());

        sdk.onNewIntent(wakeup(2, "another"));
        idle();
        final String uid = AkSDKConfig.sUid;
        // The neutral button switches accounts. The test waits for a new uid from the server,
        // after which the record holds the other open id and no result code has been reported.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !uid.equals(AkSDKConfig.sUid));
        assertEquals("another", openId());
        assertEquals(Collections.emptyList(), codes);
    }

    @Test
    public void showFloatAndCloseFloat() {
        init();
        // showFloat and closeFloat toggle the visibility of the ball's wrapper.
        YYBSDK.getInstance().showFloat();
        assertTrue(ballShown());
        YYBSDK.getInstance().closeFloat();
        assertFalse(ballShown());
    }
}
