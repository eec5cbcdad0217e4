/*
 * Loads ak_config.properties once, lazily, through AkSDK's activity, and answers lookups with the
 * given default for any missing key.
 */
package cc.sylerel.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import cc.sylerel.openapi.AkSDK;

/**
 * The settings in assets/ak_config.properties, read once from the SDK's activity.
 */
public class PlatformConfig {

	private static PlatformConfig instance;
	private Properties properties = new Properties();

	private PlatformConfig() {
		try {
			// AkSDK.init must have stored the activity first. Before that, getActivity returns
			// null and this line throws outside the IOException catch.
			InputStream in = AkSDK.getInstance().getActivity().getAssets().open("ak_config.properties");
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file is only logged, and every lookup then returns its
			// default.
			AKLogUtil.d("ak_config.properties: " + e.getMessage());
		}
	}

	public static synchronized PlatformConfig getInstance() {
		if (instance == null) {
			instance = new PlatformConfig();
		}
		return instance;
	}

	public String getData(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
