/*
 * Stand-in for the game's platform server (its login and order server), which can't be had here:
 * a small working replacement on the JDK's com.sun.net.httpserver, listening on loopback only.
 * It keeps users, orders and Tencent wallet balances in memory. The wallet answers 0 coins
 * unless a test's own call sets a balance.
 */
package cc.sylerel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** Exposed so that a test can put a handler of its own in place of one of the server's. */
    public final HttpServer http;
    private final Map<String, String> uids = new HashMap<String, String>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Map<String, Integer> balances = new HashMap<String, Integer>();
    private int requests;

    private static class Order {
        String uid;
        String payChannel;
    }

    private interface Answer {
        JSONObject data(Map<String, String> query) throws JSONException;
    }

    public PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/login", handler(new Answer() {
            public JSONObject data(Map<String, String> q) throws JSONException {
                return login(q.get("param"));
            }
        }));
        http.createContext("/order", handler(new Answer() {
            public JSONObject data(Map<String, String> q) throws JSONException {
                return order(q.get("uid"), q.get("openid"), q.get("price"), q.get("extension"));
            }
        }));
        http.createContext("/notify", handler(new Answer() {
            public JSONObject data(Map<String, String> q) throws JSONException {
                return markPaid(q.get("order_id"), q.get("uid"), q.get("pay_channel"));
            }
        }));
        http.start();
    }

    /** Starts on the port of AK_SERVER_URL in src/main/assets/ak_config.properties. */
    public static PlatformServer start() throws IOException {
        Properties config = new Properties();
        InputStream in = new FileInputStream("src/main/assets/ak_config.properties");
        config.load(in);
        in.close();
        return new PlatformServer(URI.create(config.getProperty("AK_SERVER_URL")).getPort());
    }

    public void stop() {
        http.stop(0);
    }

    /** param is token|qq|openId or token|wx|openId; each platform and open id keeps one uid. */
    private JSONObject login(String param) throws JSONException {
        String[] parts = param == null ? new String[0] : param.split("\\|", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[2].isEmpty()
                || !(parts[1].equals("qq") || parts[1].equals("wx"))) {
            throw new IllegalArgumentException("bad login param");
        }
        String key = parts[1] + "|" + parts[2];
        if (!uids.containsKey(key)) {
            uids.put(key, String.valueOf(10000 + uids.size()));
        }
        String uid = uids.get(key);
        return new JSONObject().put("uid", uid).put("uname", parts[1] + "_" + uid);
    }

    private JSONObject order(String uid, String openId, String price, String extension) throws JSONException {
        if (!uids.containsValue(uid)) {
            throw new IllegalArgumentException("unknown uid");
        }
        long coins = Math.round(Double.parseDouble(price));
        Integer balance = balances.get(openId);
        int wallet = balance == null ? 0 : balance;
        Order order = new Order();
        order.uid = uid;
        String orderId = "YYB" + (orders.size() + 1);
        orders.put(orderId, order);
        return new JSONObject().put("orderId", orderId).put("balance", wallet)
                .put("amount", Math.max(coins - wallet, 0)).put("extension", extension);
    }

    private JSONObject markPaid(String orderId, String uid, String payChannel) throws JSONException {
        Order order = orders.get(orderId);
        if (order == null || !order.uid.equals(uid)) {
            throw new IllegalArgumentException("unknown order");
        }
        order.payChannel = payChannel;
        return new JSONObject().put("orderId", orderId);
    }

    /** Test's call: the wallet of that open id holds this many coins. */
    public synchronized void setBalance(String openId, int coins) {
        balances.put(openId, coins);
    }

    /** The pay channel of a paid order; null while it is unpaid or unknown. */
    public synchronized String payChannel(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.payChannel;
    }

    /** How many requests the server has answered. */
    public synchronized int requests() {
        return requests;
    }

    private HttpHandler handler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                synchronized (PlatformServer.this) {
                    try {
                        Map<String, String> query = new HashMap<String, String>();
                        String raw = exchange.getRequestURI().getRawQuery();
                        for (String pair : raw == null ? new String[0] : raw.split("&")) {
                            String[] kv = pair.split("=", 2);
                            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                        }
                        body = new JSONObject().put("code", 0).put("msg", "").put("data", answer.data(query)).toString();
                    } catch (RuntimeException | JSONException e) {
                        body = "{\"code\":1,\"msg\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                    }
                    requests++;
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        };
    }
}
