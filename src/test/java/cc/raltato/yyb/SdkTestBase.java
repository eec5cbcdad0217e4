/*
 * Base class for the SDK tests. Before each test it sets the SDK's and YSDKApi's static singletons
 * to null by reflection, resets the next pay answer and builds a plain Activity to act as the
 * game's. The shared callback records every result code in order, plus the latest data for each
 * code. Helpers drive init and a full login, drain the main looper, poll for conditions while HTTP
 * threads work, and find the float ball in the content view. The server is started only by the
 * tests that need it and is stopped after each one.
 */
package cc.raltato.yyb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.raltato.yyb.plugin.YYBFloatViewManager;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.floatview.FloatView;
import cc.sylerel.openapi.AkSDK;
import cc.sylerel.server.PlatformServer;

/** A game's activity, the SDK's singletons cleared, and the result codes the game's callback got. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Activity activity;
    protected PlatformServer server;
    protected final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
    /**
     * Keyed by code, so a repeated code keeps only its latest data.
     */
    protected final Map<Integer, JSONObject> results = new ConcurrentHashMap<Integer, JSONObject>();
    protected final AkSDK.ResultCallback callback = new AkSDK.ResultCallback() {
        @Override
        public void onResult(int code, JSONObject data) {
            codes.add(code);
            results.put(code, data);
        }
    };

    @Before
    public void clearSdk() throws Exception {
        // Each entry names a class and one of its static fields. Setting each field to null makes
        // the next getInstance build fresh state, and no login record or wake-up intent carries
        // over from the previous test.
        Object[][] statics = {{YYBSDK.class, "instance"}, {AkSDK.class, "instance"}, {AkSDKConfig.class, "instance"},
                {AkSDKConfig.class, "sUid"}, {YYBFloatViewManager.class, "floatView"}, {YSDKApi.class, "activity"},
                {YSDKApi.class, "record"}, {YSDKApi.class, "wakeup"}};
        for (Object[] s : statics) {
            Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Resets the answer YSDKApi gives to the next payment, so a test that changed it does not
        // affect the next test.
        YSDKApi.setNextPayAnswer(0, 0, 1);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void init() {
        AkSDK.getInstance().init(activity, callback);
        // Drains the looper so that any work init posted has run before the test goes on.
        idle();
    }

    protected void loggedIn() throws Exception {
        init();
        server = PlatformServer.start();
        // Logs in with ePlatform.QQ, then polls until the SDK's framework login against the server
        // has set the login flag.
        YSDKApi.login(ePlatform.QQ);
        waitFor(() -> AkSDKConfig.getInstance().isLogin());
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work until the condition holds, while HTTP threads finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round drains the looper, where HTTP results are posted, then checks the condition,
        // then sleeps 20 ms. After 10 s it fails, so there are at most about 500 rounds.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** The open id of YSDK's login record. */
    protected static String openId() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret.open_id;
    }

    protected int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /** The float ball that the SDK added to the activity, or null. */
    protected FloatView ball() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // The ball is the first child of a wrapper layout that sits directly in the content
            // view.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof FloatView) {
                return (FloatView) ((ViewGroup) child).getChildAt(0);
            }
        }
        return null;
    }

    protected boolean ballShown() {
        // Visibility is read from the wrapper, not the ball; with no ball this throws
        // NullPointerException.
        return ((View) ball().getParent()).getVisibility() == View.VISIBLE;
    }
}
