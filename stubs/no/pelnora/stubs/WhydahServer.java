// Stand-in for a Whydah identity service (security token service + user admin) at a Whydah
// circle's app url: POST /logon (application credential), POST /user/{apptoken}/usertoken (user
// credential) and GET /{apptoken}/{usertoken}/users/find/{query}. Point the circle's app url at url().
// Start: new WhydahServer(appId, appSecret), then addUser(...).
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WhydahServer {
    private final String appId;
    private final String appSecret;
    /** user name -> {password, first name, last name, email, cell phone} */
    public final Map<String, String[]> users = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final HttpServer server;

    public WhydahServer(String appId, String appSecret) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void addUser(String userName, String password, String firstName, String lastName, String email, String cellPhone) {
        users.put(userName, new String[] {password, firstName, lastName, email, cellPhone});
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8").replaceFirst("^[^=]*=", ""), "UTF-8");
        if (path.length == 2 && path[1].equals("logon")) {
            if (appId.equals(tag(form, "applicationID")) && appSecret.equals(tag(form, "applicationSecret"))) {
                reply(ex, 200, "<applicationtoken><params><applicationtokenID>app-" + appId + "</applicationtokenID></params></applicationtoken>");
            } else {
                reply(ex, 403, "Application authentication failed");
            }
        } else if (path.length == 4 && path[1].equals("user") && path[2].equals("app-" + appId) && path[3].equals("usertoken")) {
            String[] u = users.get(tag(form, "username"));
            if (u != null && u[0].equals(tag(form, "password"))) {
                reply(ex, 200, "<usertoken id=\"user-" + tag(form, "username") + "\"><uid>" + tag(form, "username") + "</uid></usertoken>");
            } else {
                reply(ex, 403, "User authentication failed");
            }
        } else if (path.length == 6 && path[1].equals("app-" + appId) && path[2].startsWith("user-") && path[4].equals("find")) {
            String q = path[5].toLowerCase();
            List<String> rows = new ArrayList<String>();
            for (Map.Entry<String, String[]> e : new HashMap<String, String[]>(users).entrySet()) {
                String[] u = e.getValue();
                if ((e.getKey() + " " + u[1] + " " + u[2] + " " + u[3]).toLowerCase().contains(q)) {
                    rows.add("{\"username\":\"" + e.getKey() + "\",\"firstName\":\"" + u[1] + "\",\"lastName\":\"" + u[2]
                            + "\",\"email\":\"" + u[3] + "\",\"cellPhone\":\"" + u[4] + "\"}");
                }
            }
            reply(ex, 200, "{\"rows\":" + rows.size() + ",\"result\":[" + String.join(",", rows) + "]}");
        } else {
            reply(ex, 404, "Not found");
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&") : null;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
