/*
 * Runs the example game end to end under Robolectric. It starts the platform server, registers two
 * login apps' packages in the shadow package manager and builds GameActivity through create, start
 * and resume. It then drains the main looper and reports and asserts whether the login dialog with
 * both login buttons is showing.
 */
package cc.sylerel.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cc.sylerel.server.PlatformServer;

/**
 * Starts the example game under Robolectric (mvn -B -q test -Pexample): the platform server
 * stand-in, QQ and WeChat installed, then GameActivity, left at the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void launch() throws Exception {
        PlatformServer server = PlatformServer.start();
        for (String app : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so any work posted during setup, such as the
        // init result that opens the login, has run before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean open = dialog != null && dialog.isShowing();
        System.out.println("login dialog open: " + open + ", QQ button: "
                + (open && dialog.findViewById(id(game, "raltato_q_login")) != null) + ", WeChat button: "
                + (open && dialog.findViewById(id(game, "raltato_wx_login")) != null));
        // The server is stopped before the assertion, so a failing check does not leave it
        // running.
        server.stop();
        assertTrue(open);
    }

    private static int id(GameActivity game, String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }
}
