/*
 * Sends GET requests to the platform server, starting a new background thread for each call, and
 * hands the outcome to a SuccessCallback on the main thread. login wraps get so that it stores the
 * returned uid in AkSDKConfig.sUid before passing the answer on. Main-thread delivery goes through
 * AkSDK.runOnMainThread, so AkSDK.init must have run first.
 */
package cc.sylerel.framework.util;

import android.app.Activity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

import cc.sylerel.framework.AkSDKConfig;
import cc.sylerel.openapi.AkSDK;

/**
 * Calls to the platform server named by AK_SERVER_URL. Every answer is
 * {"code":0,"msg":"","data":{...}}; any other code is a refusal with its reason in msg.
 */
public class AKHttpUtil {

	public interface SuccessCallback {
		public void onSuccess(JSONObject data);

		public void onFaile(String err);
	}

	/**
	 * The framework login. param is "accessToken|qq|openId" or "accessToken|wx|openId"; the
	 * answer's uid is kept in AkSDKConfig.sUid before the callback gets the whole answer.
	 */
	public static void login(Activity activity, String param, final SuccessCallback callback) {
		get("login", new String[] { "game_id", AkSDKConfig.AK_GAMEID, "partner_id", AkSDKConfig.AK_PARTNERID,
				"channel_id", AkSDKConfig.AK_CHANNEL_ID, "param", param }, new SuccessCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				JSONObject info = data.optJSONObject("data");
				// A success without a data object still counts but leaves the uid empty. sUid is
				// set before the callback runs, so the callback can read it.
				AkSDKConfig.sUid = info == null ? "" : info.optString("uid");
				callback.onSuccess(data);
			}

			@Override
			public void onFaile(String err) {
				callback.onFaile(err);
			}
		});
	}

	/**
	 * GET path with the given name and value pairs, off the main thread. The callback comes back
	 * on the main thread: onSuccess with the whole answer, onFaile with a refusal's msg or the
	 * network failure.
	 */
	public static void get(final String path, final String[] params, final SuccessCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String err;
				try {
					// With no AK_SERVER_URL the URL is just the path, which has no protocol, so
					// new URL throws and the call is reported as a failure.
					StringBuilder url = new StringBuilder(PlatformConfig.getInstance().getData("AK_SERVER_URL", "")).append(path);
					for (int i = 0; i < params.length; i += 2) {
						// params alternates names and values, and the values are URL-encoded, so
						// {"pf","a b"} becomes ?pf=a+b. An odd-length array throws and is reported
						// as a failure.
						url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
								.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					// The start-of-input delimiter makes the whole body one token; an empty body
					// throws and is reported as a failure.
					final JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					// A missing code counts as -1, so an answer without one is treated as a
					// refusal.
					if (answer.optInt("code", -1) == 0) {
						AkSDK.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(answer);
							}
						});
						return;
					}
					err = answer.optString("msg");
				} catch (Exception e) {
					err = e.toString();
				}
				AKLogUtil.d(path + " failed: " + err);
				final String reason = err;
				AkSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onFaile(reason);
					}
				});
			}
		}).start();
	}
}
