/*
 * Drives the floating ball and its popup menus under Robolectric by feeding touch events straight
 * into onTouchEvent and stepping the paused main looper by set times. Shown popups are read back
 * through the application shadow. The first test walks one ball through opening and closing its
 * menu, a drag held inside the screen, the return to the left edge, the half-hide after idling,
 * and hiding everything through a menu item. The other two build each menu directly and count
 * listener calls in the clicks field.
 */
package cc.sylerel.framework.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cc.raltato.yyb.SdkTestBase;
import cc.raltato.yyb.YYBSDK;
import cc.sylerel.framework.floatview.popupmenu.DiamondPopupMenu;
import cc.sylerel.framework.floatview.popupmenu.HorizontalPopupMenu;

public class FloatViewTest extends SdkTestBase {
    /**
     * JUnit 4 makes a fresh instance for each test, so the count starts at 0 in every test.
     */
    private int clicks;

    private static void touch(View view, int action, float x, float y) {
        // Calling onTouchEvent directly skips dispatchTouchEvent and any touch listener set on the
        // view.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Down and up land on the same point with no move between them, so the ball reads a tap and
     * not a drag.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    private static void idleFor(long millis) {
        // Only moves the looper's clock, running every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The cells of a HorizontalPopupMenu: an image above its label. */
    private static ViewGroup items(PopupWindow menu) {
        // getChildAt(i) on the result is the i-th item, and child 1 of an item is its TextView.
        return (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
    }

    @Test
    public void theBallOpensItsMenuMovesSpringsBackHalfHidesAndAnItemHidesAll() throws Exception {
        init();
        YYBSDK.getInstance().showFloat();
        idle();
        FloatView ball = ball();
        tap(ball);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals("切换账号", ((TextView) ((ViewGroup) items(menu).getChildAt(3)).getChildAt(1)).getText());
        tap(ball);
        assertFalse(menu.isShowing());

        View screen = activity.getWindow().getDecorView();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // The move goes far past the screen, so the asserts show the ball held fully on it: on a
        // 480-wide screen with a 60-wide ball, x stops at 420.
        touch(ball, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(screen.getWidth() - ball.getWidth(), ball.getX(), 0);
        assertEquals(screen.getHeight() - ball.getHeight(), ball.getY(), 0);
        touch(ball, MotionEvent.ACTION_UP, 5000, 5000);
        idleFor(600);
        // The ball was released at the right edge yet ends at x 0.
        assertEquals(0, ball.getX(), 0);

        // idle for 5 s: the slide starts; 150 ms later it has gone half off the left edge
        idleFor(5000);
        // A real 200 ms sleep followed by 10 ms of looper time means the 150 ms slide has ended by
        // either clock before the scroll is read.
        Thread.sleep(200);
        idleFor(10);
        // Integer division: a 61-px ball would give a scroll of 30.
        assertEquals(ball.getWidth() / 2, ball.getScrollX());

        tap(ball);
        // A tap toggles the menu, so ending open after two taps shows that the first tap on the
        // half-hidden ball did not open it.
        tap(ball);
        assertTrue(menu.isShowing());
        items(menu).getChildAt(0).performClick();
        assertFalse(menu.isShowing());
        // Besides closing the menu, item 0 hides the ball itself.
        assertFalse(ballShown());
    }

    @Test
    public void aCustomMenuShowsTheGivenItemsAndHandsOnTheirClicks() {
        init();
        // Image names and labels pair up by index, one cell per pair.
        HorizontalPopupMenu menu = new HorizontalPopupMenu(activity, new String[]{"raltato_bbs", "raltato_service"},
                new String[]{"论坛", "联系客服"});
        menu.setListener(() -> clicks++);
        menu.showMenu(activity.findViewById(android.R.id.content));
        assertTrue(menu.isShowing());
        assertEquals(2, items(menu).getChildCount());
        assertEquals("联系客服", ((TextView) ((ViewGroup) items(menu).getChildAt(1)).getChildAt(1)).getText());
        // The click goes to the cell, not its label, and still reaches the listener.
        items(menu).getChildAt(1).performClick();
        assertEquals(1, clicks);
    }

    @Test
    public void theFullScreenMenuClosesOnItsBackdropAndCancelAndHandsOnTheOthers() {
        init();
        DiamondPopupMenu menu = new DiamondPopupMenu(activity);
        menu.setListener(() -> clicks++);
        View anchor = activity.findViewById(android.R.id.content);
        // Taken before showMenu; the later lookups rely on the same view staying the content view
        // after a second showMenu.
        View root = menu.getContentView();
        menu.showMenu(anchor);
        for (String item : new String[]{"iv_modify_pwd", "iv_user_center", "iv_costumer_server", "iv_hide_bar"}) {
            root.findViewById(id(item, "id")).performClick();
        }
        // Each of the four items counts once and leaves the menu open.
        assertEquals(4, clicks);
        assertTrue(menu.isShowing());
        root.findViewById(id("container", "id")).performClick();
        assertFalse(menu.isShowing());
        menu.showMenu(anchor);
        root.findViewById(id("iv_cancle", "id")).performClick();
        assertFalse(menu.isShowing());
        // Closing through cancel or the backdrop adds no click.
        assertEquals(4, clicks);
    }
}
