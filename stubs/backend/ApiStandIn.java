// Stand-in for the app's API server (not the real one): an HTTP server on 127.0.0.1 that answers
// CommonField.BaseDomainName + "/index.php?r=<route>" the way the app expects.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imlib.RongIMClient;

/**
 * Serves /index.php. Parameters come as iv + code (3DES-CBC of a JSON text, see ThreeDESUtil) in
 * the query, a form body or a multipart body, beside plain parameters; answers are
 * {"error":0,"msg":"","iv":..,"code":..} or {"error":<code>,"msg":..}, always with HTTP 200.
 * The files uploaded with a request are kept, and served under /uploads/<id>/<filename>.
 */
public class ApiStandIn {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String IV_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final HttpServer server;
    private final Store store;
    private final List<String> log = new ArrayList<String>();
    /** Confirmation codes "sent by SMS": mobile → code (thread-safe; remove(mobile, code) uses one up). */
    final Map<String, String> confirmations = Collections.synchronizedMap(new HashMap<String, String>());
    final Random random = new SecureRandom();
    /** The bytes of each upload, by the id of its "upload" record. */
    private final Map<Long, byte[]> uploaded = new ConcurrentHashMap<Long, byte[]>();

    private ApiStandIn(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** @param port 0 for any free port; @param seedJsonPathOrNull the Store's seed file, or null */
    public static ApiStandIn start(int port, String seedJsonPathOrNull) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ApiStandIn api = new ApiStandIn(server, new Store(seedJsonPathOrNull));
        server.createContext("/index.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.serve(exchange);
            }
        });
        // older screens: the php pages of the help centre, the meeting info and its sign-up
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                OldScreens.serve(exchange, api);
            }
        });
        // the uploaded files, at the addresses that the routes hand back: /uploads/<id>/<filename>
        server.createContext("/uploads/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.serveUpload(exchange);
            }
        });
        // any other address: 404 with the Date header (the order page's clock, shared_time_url)
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        // the IM server (the Rong stand-in) hands on each message that it delivers
        RongIMClient.setMessageRouting(new RongIMClient.MessageRouting() {
            @Override
            public void onRouted(String fromUserId, String toUserId, String contentJson) {
                Consult.countMessage(api, contentJson);
            }
        });
        server.start();
        api.log("listening on " + api.getBaseUrl() + ", seed " + seedJsonPathOrNull);
        return api;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        log("stopped");
    }

    /** The log lines so far. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println("[api] " + line);
    }

    public Store store() {
        return store;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            answer = answer(exchange);
        } catch (Exception e) {
            log("failure: " + e);
            e.printStackTrace(System.out);
            answer = error("服务器错误: " + e);
        }
        // a page (meetings, courses, open classes, videos) answers its HTML as is
        boolean page = answer.has(HTML);
        byte[] bytes = (page ? answer.get(HTML).getAsString() : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, page ? "text/html; charset=utf-8" : "application/json; charset=utf-8", bytes);
    }

    /** The address at which the upload (an "upload" record) is served. */
    String uploadUrl(JsonObject upload) {
        return getBaseUrl() + "/uploads/" + upload.get("id").getAsLong() + "/" + Routes.text(upload, "filename");
    }

    private void serveUpload(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] bytes = null;
        if (path.length == 4 && path[2].matches("\\d{1,18}")) {
            JsonObject upload = store.find("upload", "id", path[2]);
            bytes = upload != null && path[3].equals(Routes.text(upload, "filename")) ? uploaded.get(Long.valueOf(path[2])) : null;
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path[3]);
        send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    /** Answers the status with the bytes, of the content type. */
    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject answer(HttpExchange exchange) throws IOException {
        Map<String, String> plain = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), plain);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        List<JsonObject> files = new ArrayList<JsonObject>();
        List<byte[]> contents = new ArrayList<byte[]>();
        if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), plain);
        } else if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, plain, files, contents);
        } else if (body.length > 0) { // a bare file as the body, named by what its bytes are
            String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
            files.add(upload("body", "body." + (guessed == null ? "bin" : guessed.substring(guessed.indexOf('/') + 1)), body.length));
            contents.add(body);
        }
        String route = plain.containsKey("r") ? plain.get("r") : "";
        boolean encrypted = plain.containsKey("iv") && plain.containsKey("code");
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> e : plain.entrySet()) {
            String k = e.getKey();
            if (!k.equals("r") && !k.equals("iv") && !k.equals("v") && !(k.equals("code") && encrypted)) {
                params.addProperty(k, e.getValue());
            }
        }
        if (encrypted) {
            // Base64 put unencoded into a URL loses its '+' to form decoding; Base64 has no spaces.
            String text = ThreeDESUtil.des3DecodeCBC(plain.get("iv"), plain.get("code").replace(' ', '+'));
            JsonElement decoded = null;
            try {
                decoded = text == null ? null : JsonParser.parseString(text);
            } catch (RuntimeException e) {
                // answered below
            }
            if (decoded == null || !decoded.isJsonObject()) {
                log("request " + route + " with undecodable code (" + text + ")");
                return error("参数解密失败");
            }
            for (Map.Entry<String, JsonElement> e : decoded.getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        }
        log("request " + exchange.getRequestMethod() + " " + route + " " + GSON.toJson(params));
        for (int i = 0; i < files.size(); i++) {
            files.get(i).addProperty("route", route);
            JsonObject stored = store.add("upload", files.get(i));
            uploaded.put(stored.get("id").getAsLong(), contents.get(i));
            log("upload stored: " + GSON.toJson(stored));
        }
        Routes.Route handler = Routes.get(route);
        if (handler == null) {
            log("unknown route: " + route);
            return error("未知接口: " + route);
        }
        try {
            JsonElement result = handler.handle(params, this);
            if (result != null && result.isJsonObject() && result.getAsJsonObject().has(HTML)) {
                return result.getAsJsonObject();
            }
            return success(result == null ? new JsonObject() : result.deepCopy());
        } catch (ApiError e) {
            log("error for " + route + ": " + e.getMessage());
            JsonObject refusal = error(e.code, e.getMessage());
            if (e.data != null) { // a refusal that carries a record (e.g. the earlier sign-up's order)
                JsonObject carried = success(e.data);
                refusal.add("iv", carried.get("iv"));
                refusal.add("code", carried.get("code"));
            }
            return refusal;
        }
    }

    /** The key of an answer that is a page: its value is served as text/html. */
    static final String HTML = "__html";

    /** An answer that serves this HTML page. */
    static JsonObject html(String page) {
        JsonObject answer = new JsonObject();
        answer.addProperty(HTML, page);
        return answer;
    }

    private JsonObject success(JsonElement result) {
        String text = GSON.toJson(withoutPasswords(result));
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 0);
        answer.addProperty("msg", "");
        answer.addProperty("iv", iv.toString());
        answer.addProperty("code", ThreeDESUtil.des3EncodeCBC(iv.toString(), text));
        return answer;
    }

    private static JsonObject error(String msg) {
        return error(1, msg);
    }

    private static JsonObject error(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    /** No answer ever carries a password ("pw" as text), at any depth; a numeric "pw" is a flag. */
    private static JsonElement withoutPasswords(JsonElement e) {
        if (e.isJsonObject()) {
            JsonElement pw = e.getAsJsonObject().get("pw");
            if (pw != null && !(pw.isJsonPrimitive() && pw.getAsJsonPrimitive().isNumber())) {
                e.getAsJsonObject().remove("pw");
            }
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                withoutPasswords(c.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                withoutPasswords(c);
            }
        }
        return e;
    }

    private static JsonObject upload(String field, String filename, int size) {
        JsonObject f = new JsonObject();
        f.addProperty("field", field);
        f.addProperty("filename", filename);
        f.addProperty("size", size);
        return f;
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray '%': the raw text
        }
    }

    /** Text parts go into fields; file parts (with a filename) into files as {field, filename, size}, their bytes into contents. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, List<JsonObject> files,
                                       List<byte[]> contents) {
        String boundary = headerParam(type, "boundary");
        // ISO-8859-1 maps bytes 1:1 to chars, so file parts keep their length.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            String name = headEnd < 0 ? null : headerParam(part.substring(0, headEnd), "name");
            if (boundary == null || name == null) {
                continue;
            }
            String content = part.substring(headEnd + 4).replaceFirst("\r\n\\z", "");
            String filename = headerParam(part.substring(0, headEnd), "filename");
            if (filename == null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                files.add(upload(name, filename, content.length()));
                contents.add(content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    private static String headerParam(String header, String param) {
        Matcher m = Pattern.compile("[;\\s]" + param + "=\"?([^\";\r\n]*)\"?", Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? m.group(1).trim() : null;
    }
}
