// Stand-in for WeChat's web API on 127.0.0.1: trades the login codes of the accounts that a run
// adds for tokens and answers a token's profile; WeChat's error JSON for anything else.
package wechatapi;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatApiServer {

    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    public WeChatApiServer() throws IOException {
        server.createContext("/sns/oauth2/access_token", exchange -> {
            // The appid and secret are not checked, unlike WeChat's endpoint.
            JSONObject body = profiles.remove("code " + Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("code"));
            if (body != null) {
                String token = UUID.randomUUID().toString();
                profiles.put("token " + token + " " + body.opt("openid"), body);
                // This token answer lacks the expires_in and scope fields that WeChat sends.
                body = new JSONObject(Map.of("access_token", token, "refresh_token", UUID.randomUUID().toString(),
                        "openid", body.opt("openid")));
            }
            answer(exchange, body);
        });
        server.createContext("/sns/userinfo", exchange -> {
            Uri query = Uri.parse(exchange.getRequestURI().toString());
            answer(exchange, profiles.get("token " + query.getQueryParameter("access_token") + " " + query.getQueryParameter("openid")));
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addAccount(String code, String openid, String nickname, int sex, String city, String headimgurl) {
        profiles.put("code " + code, new JSONObject(Map.of("openid", openid, "nickname", nickname, "sex", sex,
                "city", city, "headimgurl", headimgurl)));
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = (body != null ? body : new JSONObject(Map.of("errcode", 40001, "errmsg", "invalid credential")))
                .toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
