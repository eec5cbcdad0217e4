/*
 * Looks up resource ids by name and type through getIdentifier, which returns 0 for an unknown
 * name. getDrawable goes through AkSDK's activity, so it needs AkSDK.init to have run first.
 */
package cc.sylerel.framework.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import cc.sylerel.openapi.AkSDK;

/**
 * Finds resources by name in the context's package.
 */
public class ResourcesUtil {

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getViewID(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	/**
	 * The drawable of that name from the SDK's activity, null when there is none.
	 */
	public static Drawable getDrawable(String name) {
		Activity activity = AkSDK.getInstance().getActivity();
		int id = getDrawableId(activity, name);
		// The 0 check turns an unknown name into null instead of a failed resource lookup.
		return id == 0 ? null : activity.getResources().getDrawable(id);
	}
}
