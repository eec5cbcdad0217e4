/*
 * Wraps two platform-server calls made through AKHttpUtil.get, whose callbacks arrive on the main
 * thread. getOrder sends the user's login tokens and the pay parameters to the order path, and
 * gives its Callback only the inner data object or the failure text. notiServer reports a paid
 * order to the notify path and only logs the outcome, so the caller never learns whether the
 * notice arrived.
 */
package cc.raltato.yyb;

import org.json.JSONObject;

import cc.sylerel.framework.bean.AkPayParam;
import cc.sylerel.framework.util.AKHttpUtil;
import cc.sylerel.framework.util.AKLogUtil;

/**
 * Orders and payment notices on the platform server.
 */
public class YYBGet {

    public interface Callback {
        /** The answer's data: orderId, balance (the wallet's coins), amount (what is still due), extension. */
        void onSuccess(JSONObject data);

        void Fail(String err);
    }

    public static void getOrder(String uid, String userpf, String openId, String accessToken, String openKey,
                                String pf, String pfKey, AkPayParam param, final Callback callback) {
        // The price is sent as Java's float text, so a price of 6 goes out as "6.0".
        AKHttpUtil.get("order", new String[]{"uid", uid, "userpf", userpf, "openid", openId,
                "access_token", accessToken, "openkey", openKey, "pf", pf, "pfkey", pfKey,
                "product_name", param.getProductName(), "price", param.getPrice() + "",
                "extension", param.getExtension()}, new AKHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optJSONObject gives null when the answer has no data object, so onSuccess can
                // receive null.
                callback.onSuccess(data.optJSONObject("data"));
            }

            @Override
            public void onFaile(String err) {
                callback.Fail(err);
            }
        });
    }

    /**
     * Tells the server that the order is paid.
     */
    public static void notiServer(AkPayParam param, String account, String orderId, String uid, String price,
                                  String payChannel) {
        AKHttpUtil.get("notify", new String[]{"order_id", orderId, "uid", uid, "account", account,
                "price", price, "pay_channel", payChannel}, new AKHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                AKLogUtil.d("notify ok: " + data);
            }

            @Override
            public void onFaile(String err) {
                AKLogUtil.d("notify failed: " + err);
            }
        });
    }
}
