// Stand-in for the app's API server (not the real one): the older version's php pages that the
// help centre, the meeting info and its sign-up ask (served beside /index.php under /api/).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * /api/list_help.php answers {"help":[every "help" record]}; /api/list_hyfbtj.php?id=N answers
 * {"hyfb":[the "academic_meeting" record N]} (empty when there is none); a POST to /api/reg_hybmxx.php
 * (the form's key=value pairs as sent) stores a "meeting_apply" record and answers it, or {"error":..}
 * without a name or mobile, or when that mobile already signed up for that meeting (bmdhmc). Plain
 * JSON, no 3DES.
 */
public class OldScreens {

    static final String HELP = "help";
    static final String MEETINGS = "academic_meeting";
    static final String APPLIES = "meeting_apply";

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
        } else if (path.endsWith("/reg_hybmxx.php")) {
            answer = signUp(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), api);
        } else {
            status = 404;
        }
        api.log("page " + path + (query == null ? "" : "?" + query) + " -> " + status);
        byte[] bytes = ApiStandIn.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ApiStandIn.send(exchange, status, "application/json; charset=utf-8", bytes);
    }

    private static JsonObject signUp(String form, ApiStandIn api) {
        JsonObject apply = new JsonObject();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                apply.addProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        JsonObject answer = new JsonObject();
        if (Routes.text(apply, "contact_name").isEmpty() || Routes.text(apply, "mobile").isEmpty()) {
            answer.addProperty("error", "姓名和电话不能为空");
            return answer;
        }
        for (JsonObject r : api.store().all(APPLIES)) {
            if (Routes.text(r, "mobile").equals(Routes.text(apply, "mobile")) && Routes.text(r, "bmdhmc").equals(Routes.text(apply, "bmdhmc"))) {
                answer.addProperty("error", "该手机号已报名此会议");
                return answer;
            }
        }
        return api.store().add(APPLIES, apply);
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
