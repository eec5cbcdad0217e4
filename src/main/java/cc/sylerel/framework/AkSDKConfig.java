/*
 * Process-wide SDK state. Static fields hold the ids that AkSDK.init reads from
 * ak_config.properties, the framework uid and the role info, while the singleton holds the init
 * and login flags.
 */
package cc.sylerel.framework;

import org.json.JSONObject;

/**
 * The SDK's state: the config's ids, the framework uid and the game's role info.
 */
public class AkSDKConfig {

	public static String AK_GAMEID;
	public static String AK_PARTNERID;
	public static String AK_CHANNEL_ID;
	/**
	 * Parsed from the config with Integer.parseInt; it is 0 when the key is absent.
	 */
	public static int SIDEBAR_TYPE;
	/** Set by a successful framework login. */
	public static String sUid;
	/** Set by the game before createRole, enterGame and roleUpLevel. */
	public static JSONObject onCreateRoleInfo;
	public static JSONObject onEnterRoleInfo;
	public static JSONObject onLevelUpRoleInfo;

	private static AkSDKConfig instance;
	/**
	 * Both flags live on the instance, so replacing the instance resets them to false.
	 */
	private boolean isInit = false;
	private boolean isLogin = false;

	public static synchronized AkSDKConfig getInstance() {
		if (instance == null) {
			instance = new AkSDKConfig();
		}
		return instance;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
