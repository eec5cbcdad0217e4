/*
 * Singleton facade that holds the game's activity and result callback. init stores both, copies
 * ids from PlatformConfig into AkSDKConfig and then starts YYBSDK. Other classes use getActivity
 * for assets and runOnMainThread to deliver background results.
 */
package cc.sylerel.openapi;

import android.app.Activity;

import org.json.JSONObject;

import cc.raltato.yyb.YYBSDK;
import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.framework.util.PlatformConfig;

/**
 * The game's one entry to the SDK. init is the start: it keeps the game's activity and callback,
 * reads ak_config.properties and starts the channel.
 */
public class AkSDK {

	private static AkSDK instance;
	private Activity mActivity;
	private ResultCallback mResultCallback;

	/**
	 * Result codes: 1 init, 4 login failed, 7 logout, 11 pay failed.
	 */
	public interface ResultCallback {
		public void onResult(int code, JSONObject data);
	}

	public static synchronized AkSDK getInstance() {
		if (instance == null) {
			instance = new AkSDK();
		}
		return instance;
	}

	public void init(Activity activity, ResultCallback callback) {
		// The activity is stored before PlatformConfig.getInstance, whose first call reads assets
		// through it.
		mActivity = activity;
		mResultCallback = callback;
		PlatformConfig config = PlatformConfig.getInstance();
		AkSDKConfig.AK_GAMEID = config.getData("AK_GAMEID", "");
		AkSDKConfig.AK_PARTNERID = config.getData("AK_PARTNERID", "");
		AkSDKConfig.AK_CHANNEL_ID = config.getData("AK_CHANNEL_ID", "");
		// A non-numeric SIDEBAR_TYPE throws NumberFormatException here, before the channel starts.
		AkSDKConfig.SIDEBAR_TYPE = Integer.parseInt(config.getData("SIDEBAR_TYPE", "0"));
		YYBSDK.getInstance().init();
		YYBSDK.getInstance().initChannelSDK();
	}

	public Activity getActivity() {
		return mActivity;
	}

	public ResultCallback getResultCallback() {
		return mResultCallback;
	}

	public void runOnMainThread(Runnable runnable) {
		// runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
		// Before init, mActivity is null and this throws.
		mActivity.runOnUiThread(runnable);
	}
}
