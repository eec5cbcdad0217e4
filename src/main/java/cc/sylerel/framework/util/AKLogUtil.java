/*
 * Writes debug lines to the Android log under one tag, which the tests read back.
 */
package cc.sylerel.framework.util;

import android.util.Log;

public class AKLogUtil {

	public static final String TAG = "AkSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
