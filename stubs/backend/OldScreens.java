// Stand-in for the app's API server (not the real one): the older version's php lists that the
// help centre and the meeting info read (served beside /index.php under /api/).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * /api/list_help.php answers {"help":[every "help" record]}; /api/list_hyfbtj.php?id=N answers
 * {"hyfb":[the "academic_meeting" record N]} (empty when there is none). Plain JSON, no 3DES.
 */
public class OldScreens {

    static final String HELP = "help";
    static final String MEETINGS = "academic_meeting";

    static void serve(HttpExchange exchange, ApiStandIn api) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.endsWith("/list_help.php")) {
            JsonArray help = new JsonArray();
            for (JsonObject r : api.store().all(HELP)) {
                help.add(r);
            }
            answer.add("help", help);
        } else if (path.endsWith("/list_hyfbtj.php")) {
            JsonArray hyfb = new JsonArray();
            JsonObject meeting = api.store().find(MEETINGS, "id", param(query, "id"));
            if (meeting != null) {
                hyfb.add(meeting);
            }
            answer.add("hyfb", hyfb);
        } else {
            status = 404;
        }
        api.log("page " + path + (query == null ? "" : "?" + query) + " -> " + status);
        byte[] bytes = ApiStandIn.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}
