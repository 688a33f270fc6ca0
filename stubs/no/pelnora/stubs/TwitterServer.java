// Stand-in for the Twitter API (OAuth 1.0a at oauth/, REST v1.1 at 1.1/) as twitter4j calls it:
// request token, authorize page, access token, verify_credentials, followers/list, users/search and
// statuses/update. OAuth signatures are not checked. Point TwitterConnector.serverUrl at url().
// Start: new TwitterServer(screenName of the user who signs in).
package no.pelnora.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TwitterServer {
    /** Follower cursors count from here: Twitter's cursors are longs beyond the int range. */
    public static final long CURSOR_BASE = 1500000000000000000L;
    /** Screen name of the user who signs in; his followers; everyone searchable (screen name -> name). */
    public final String me;
    public final List<String> followers = new ArrayList<String>();
    public final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>());
    /** Statuses posted, in order. */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> callbacks = new HashMap<String, String>();
    private final HttpServer server;

    public TwitterServer(String me) throws IOException {
        this.me = me;
        users.put(me, me);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            p.putAll(params(auth.replaceFirst("^OAuth ", "").replace("\"", "").replace(", ", "&").replace(",", "&")));
        }
        String body;
        if (path.endsWith("/oauth/request_token")) {
            String token = "rt" + callbacks.size();
            callbacks.put(token, p.get("oauth_callback"));
            body = "oauth_token=" + token + "&oauth_token_secret=rs&oauth_callback_confirmed=true";
        } else if (path.endsWith("/oauth/authorize")) {
            String back = callbacks.get(p.get("oauth_token")) + "?oauth_token=" + p.get("oauth_token") + "&oauth_verifier=v" + p.get("oauth_token");
            body = "<html><body><a id=\"allow\" href=\"" + back + "\">Authorize app</a></body></html>";
        } else if (path.endsWith("/oauth/access_token")) {
            if (!("v" + p.get("oauth_token")).equals(p.get("oauth_verifier"))) {
                reply(ex, 401, "Invalid verifier");
                return;
            }
            body = "oauth_token=at-" + me + "&oauth_token_secret=as&user_id=1&screen_name=" + me;
        } else if (path.endsWith("/account/verify_credentials.json")) {
            body = user(me);
        } else if (path.endsWith("/followers/list.json")) {
            long cursor = Long.parseLong(p.getOrDefault("cursor", "-1"));
            int from = cursor < 0 ? 0 : (int) (cursor - CURSOR_BASE), count = Integer.parseInt(p.getOrDefault("count", "20"));
            int to = Math.min(followers.size(), from + count);
            StringBuilder b = new StringBuilder();
            for (int i = from; i < to; i++) b.append(i > from ? "," : "").append(user(followers.get(i)));
            body = "{\"users\":[" + b + "],\"next_cursor\":" + (to < followers.size() ? CURSOR_BASE + to : 0) + ",\"previous_cursor\":0}";
        } else if (path.endsWith("/users/search.json")) {
            String q = p.getOrDefault("q", "").toLowerCase();
            int page = Integer.parseInt(p.getOrDefault("page", "1"));
            List<String> hits = new ArrayList<String>();
            for (String s : new ArrayList<String>(users.keySet())) {
                if (s.toLowerCase().contains(q) || users.get(s).toLowerCase().contains(q)) hits.add(s);
            }
            Collections.sort(hits);
            StringBuilder b = new StringBuilder();
            for (int i = (page - 1) * 20; i < Math.min(hits.size(), page * 20); i++) b.append(b.length() > 0 ? "," : "").append(user(hits.get(i)));
            body = "[" + b + "]";
        } else if (path.endsWith("/statuses/update.json")) {
            statuses.add(p.get("status"));
            body = "{\"id\":" + statuses.size() + ",\"text\":\"" + p.get("status").replace("\"", "'") + "\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\",\"user\":" + user(me) + "}";
        } else {
            reply(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
            return;
        }
        reply(ex, 200, body);
    }

    private String user(String screenName) {
        return "{\"id\":" + Math.abs(screenName.hashCode()) + ",\"name\":\"" + users.getOrDefault(screenName, screenName) + "\",\"screen_name\":\""
                + screenName + "\",\"location\":\"\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\"}";
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s != null) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
