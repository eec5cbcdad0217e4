/*
 * Keeps one float ball in a static field shared by all activities. Show, hide and destroy act on
 * it only after createFloatView has run.
 */
package cc.raltato.yyb.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cc.sylerel.framework.floatview.FloatView;

/**
 * Holds the one float ball. Before createFloatView, the others do nothing.
 */
public class YYBFloatViewManager {
    private static FloatView floatView;

    public static void createFloatView(Activity activity) {
        floatView = new FloatView(activity);
    }

    public static void showFloatView(Activity activity) {
        if (floatView != null) {
            floatView.show();
        }
    }

    public static void hideFloatView(Activity activity) {
        if (floatView != null) {
            floatView.hide();
        }
    }

    /** Hides the ball and takes its layout out of the activity. */
    public static void destroyFloatView(Activity activity) {
        if (floatView != null) {
            floatView.hide();
            // The ball sits in a wrapper layout, and removing that wrapper from its own parent
            // takes the ball off the screen.
            View layout = (View) floatView.getParent();
            ((ViewGroup) layout.getParent()).removeView(layout);
            // Clearing the field makes later show and hide calls do nothing until a new ball is
            // created.
            floatView = null;
        }
    }
}
