/*
 * Stand-in for the app's remote web service (TTmobile.svc, CourseMobile.svc, TTCloud.svc, GPic.aspx),
 * the store's offers and the rules PDF, which can't be reached here. A small in-process HTTP server on
 * a free port of 127.0.0.1 that holds the seeded data set of data.json in memory and computes every
 * answer from it and from what earlier calls wrote; the pictures and files that its data names are the
 * placeholders in files/. Not the real service.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.seltevex.teetimebase.AppController;

public class StandInServer {

    /** One request as the server received it: the method name, the path id and all parameters. */
    public static class Call {
        public final String method;
        public final String id;
        public final Map<String, String> params;

        Call(String method, String id, Map<String, String> params) {
            this.method = method;
            this.id = id;
            this.params = params;
        }
    }

    /** The app's own WS_BASE_URL, the text that a course app rewrites. */
    private static final String APP_WS_BASE_URL = AppController.WS_BASE_URL;

    /** The placeholder pictures and files that the data names under {base}/pics/ and {base}/files/. */
    private static final Path FILES = Paths.get("stubs/server/standin/files");

    /**
     * The port of the first server of this run; later servers take it again, because the app fixes
     * the golfer-photo address (TeeTimeRestClient.GET_GOLFER_PHOTO) once, when its class loads.
     */
    private static int port;

    private final HttpServer http;
    private final String base;
    final JSONObject db;
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private StandInServer() throws IOException, JSONException {
        // data.json and each area's data-*.json: their top-level keys make up one data set.
        db = new JSONObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server/standin"), "data*.json")) {
            for (Path file : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = part.keys(); it.hasNext(); ) {
                    String key = it.next();
                    db.put(key, part.get(key));
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start() throws IOException, JSONException {
        return new StandInServer();
    }

    /**
     * Points the app's web-service, store-offers and rules settings, the development ones too, at this
     * server; call it before the app makes a call. A course app rewrites its web-service URLs
     * (initdata's JSON ones too) from WS_BASE_URL to COURSE_APPS_WS_BASE_URL.
     */
    public StandInServer pointApp(boolean courseApp) {
        if (courseApp) {
            // An earlier general-mode run in the same JVM may have pointed WS_BASE_URL here.
            AppController.WS_BASE_URL = APP_WS_BASE_URL;
            AppController.COURSE_APPS_WS_BASE_URL = base + "/wsTTmobile/CourseMobile.svc";
        } else {
            AppController.WS_BASE_URL = base + "/wsTTmobile/TTmobile.svc";
        }
        AppController.SERVER_BASE_URL = base + "/wsTTmobile";
        AppController.WS_PUSH_URL = base + "/wsTTcloud/TTCloud.svc";
        AppController.STORE_OFFERS_URL = base + "/store/SpecialProducts";
        AppController.GOLF_RULES_URL = base + "/files/document.pdf";
        // The addresses the app uses after About's switch to the development environment.
        AppController.WS_BASE_URL_DEV = base + "/wsTTmobile/TTmobile.svc";
        AppController.COURSE_APPS_WS_BASE_URL_DEV = base + "/wsTTmobile/CourseMobile.svc";
        AppController.SERVER_BASE_URL_DEV = AppController.SERVER_BASE_URL;
        AppController.WS_PUSH_URL_DEV = AppController.WS_PUSH_URL;
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The calls received so far of one method. */
    public List<Call> calls(String method) {
        List<Call> list = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.method.equals(method)) list.add(c);
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String[] parts = path.contains(".svc/") ? path.substring(path.indexOf(".svc/") + 5).split("/")
                : new String[]{path.substring(path.lastIndexOf('/') + 1)};
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = read(ex.getRequestBody());
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, json.getString(k));
                }
            } catch (JSONException e) {
                params.put("body", body);
            }
        } else {
            parseForm(body, params);
        }
        Call call = new Call(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : null, params);
        calls.add(call);
        Object answer;
        try {
            if (path.startsWith("/pics/") || path.startsWith("/files/")) {
                Path file = FILES.resolve(URLDecoder.decode(parts[0], "UTF-8"));
                answer = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            } else {
                synchronized (db) {
                    answer = Endpoints.answer(this, call);
                }
            }
        } catch (Exception e) {
            answer = "{\"ResultCode\":\"ERR\",\"Message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        // A picture or file answers its bytes (the golfer photos are JPEG), none is 404 Not Found.
        boolean bytes = answer instanceof byte[];
        byte[] out = bytes ? (byte[]) answer : answer.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", !bytes ? "application/json; charset=utf-8"
                : call.method.equals("GPic.aspx") ? "image/jpeg" : URLConnection.guessContentTypeFromName(call.method));
        ex.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
