/*
 * Every request goes to handle, which merges the query and form-body parameters (the body wins on
 * a duplicate name) and routes on controller/action. An unknown route or any exception there gives
 * a 404 with {"success":false}. The catalogue is read once at start and then only read. Only
 * pushTokens changes, and it does so under the instance lock.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's card server (the real one is not reachable): serves the module catalogue
 * and card pages from data/catalogue.json, images from the PNG files beside it (Base64, as the
 * protocol wants), keeps push tokens, and refuses every receipt or licence check.
 * Start it with CardServer.start(port) (0: any free port) and point PocketCardsApi.serverUrl
 * (or -Dpocketcards.server) at getUrl(); or run main with a port.
 */
public final class CardServer implements HttpHandler {

    private final HttpServer server;
    private final JSONArray modules;
    private final List<String> pushTokens = new ArrayList<String>();

    private CardServer(int port) throws IOException, JSONException {
        modules = new JSONObject(new String(read("catalogue.json"), "UTF-8")).getJSONArray("modules");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apiv3/application/index.php", this);
        server.start();
    }

    public static CardServer start(int port) throws IOException, JSONException {
        return new CardServer(port);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Card server at " + start(Integer.parseInt(args[0])).getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> getPushTokens() {
        return new ArrayList<String>(pushTokens);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), "ISO-8859-1")));
        JSONObject answer;
        try {
            answer = answer(params.get("controller") + "/" + params.get("action"), params);
        } catch (Exception e) {
            answer = null;
        }
        byte[] body = (answer == null ? "{\"success\":false}" : answer.toString()).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String route, Map<String, String> params) throws Exception {
        if (route.equals("modulework/getAllModules")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = copy(modules.getJSONObject(i), "cards", "avatar");
                module.put("ModuleAvatar", image(modules.getJSONObject(i).getString("avatar")));
                data.put(module);
            }
            return new JSONObject().put("data", data);
        }
        if (route.equals("getCards/sendModuleItems")) {
            JSONArray cards = findCards(params.get("ModuleId"));
            if (cards == null) return new JSONObject().put("success", false);
            // A missing or non-numeric offset or number throws, which gives a 404. For example, 10
            // cards with offset 8 and number 5 return cards 8 and 9.
            int offset = Integer.parseInt(params.get("offset"));
            int end = Math.min(cards.length(), offset + Integer.parseInt(params.get("number")));
            JSONArray data = new JSONArray();
            for (int i = Math.max(0, offset); i < end; i++) {
                JSONObject card = copy(cards.getJSONObject(i), "picture");
                if (cards.getJSONObject(i).has("picture")) card.put("FrontfieldPicture", image(cards.getJSONObject(i).getString("picture")));
                data.put(card);
            }
            return new JSONObject().put("success", true).put("data", data);
        }
        if (route.equals("PushController/setup_Token")) {
            String token = params.get("DevToken");
            boolean ok = token != null && token.length() > 0;
            if (ok) synchronized (this) { pushTokens.add(token); }
            return new JSONObject().put("data", ok);
        }
        if (route.equals("verify/checkData") || route.equals("verify/auth")) {
            return new JSONObject().put("data", "false");
        }
        if (route.equals("validate/delete_from_validation")) {
            return new JSONObject().put("success", true);
        }
        return null;
    }

    private JSONArray findCards(String moduleId) throws JSONException {
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getString("FullModuleId").equals(moduleId)) return modules.getJSONObject(i).getJSONArray("cards");
        }
        return null;
    }

    private static JSONObject copy(JSONObject source, String... without) throws JSONException {
        JSONObject result = new JSONObject(source.toString());
        for (String name : without) result.remove(name);
        return result;
    }

    private static String image(String file) throws IOException {
        return Base64.getEncoder().encodeToString(read(file));
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null || query.length() == 0) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = CardServer.class.getResourceAsStream("data/" + name);
        if (in == null) throw new IOException("missing data file " + name);
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
