/*
 * Stand-in for the catalogue backend that the app posts to, which is on no machine here (see
 * README). A small working server on this machine's loopback, on a port chosen when it starts: it
 * holds members in memory and answers each form that the app posts with the JSON that the app
 * reads. Products and news come from the data files in stubs/backend/data, pictures from the app's
 * assets. A news cover given as a bare file name is answered as this server's picture address.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartReader;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final String PICTURES = "/pictures/product2019/";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    /** Form field sent by the app, and the member field that keeps it. */
    private static final String[][] FIELDS = {
            {"name", "pf_name"}, {"email", "pf_email"}, {"phone", "pf_phone"},
            {"password", "pf_password"}, {"fbid", "pf_fbid"}, {"googleid", "pf_googleid"},
            {"picture_url", "pf_picture"}};

    private final HttpServer server;
    private final File dataDir;
    private final File pictureDir;
    private final List<JSONObject> members = new ArrayList<>();
    /** The gift requests taken, each the form that asked for it. */
    public final List<JSONObject> giftRequests = new ArrayList<>();

    public BackendServer(File dataDir, File pictureDir) throws IOException {
        this.dataDir = dataDir;
        this.pictureDir = pictureDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
    }

    public String siteUrl() {
        return baseUrl() + "services/index.php/";
    }

    public String pictureUrl() {
        return baseUrl() + PICTURES.substring(1);
    }

    public void stop() {
        server.stop(0);
    }

    /** The member whose field holds this value; none for an empty value. */
    public synchronized JSONObject findMember(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject member : members) {
            if (value.equals(member.optString(field))) {
                return member;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith(PICTURES)) {
                File picture = new File(pictureDir, path.substring(PICTURES.length()));
                if (path.indexOf('/', PICTURES.length()) < 0 && picture.isFile()) {
                    body = Files.readAllBytes(picture.toPath());
                    type = "image/png";
                } else {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            } else {
                Map<String, String> form = readForm(exchange);
                String action = path.substring(path.indexOf("index.php/") + "index.php/".length());
                synchronized (this) {
                    body = answer(action, form).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            return form;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        try (MultipartReader reader = new MultipartReader(
                Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Matcher name = PART_NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                if (name.find()) {
                    form.put(name.group(1), part.body().readUtf8());
                }
            }
        }
        return form;
    }

    private JSONObject answer(String action, Map<String, String> form) throws Exception {
        String email = form.getOrDefault("email", "");
        JSONObject member = findMember("pf_id", form.get("pf_id"));
        switch (action) {
            case "product/jlist":
                return success(new JSONArray(read("products.json")));
            case "news/jlist":
                JSONArray news = new JSONArray(read("news.json"));
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    if (!item.optString("nw_cover_url").contains("/")) {
                        item.put("nw_cover_url", pictureUrl() + item.optString("nw_cover_url"));
                    }
                }
                return success(news);
            case "member/jsave":
                return save(member, form);
            case "member/jverify":
                member = findMember("pf_email", email);
                if (member == null || !member.optString("pf_password").equals(form.get("password"))) {
                    return refused("Wrong email or password");
                }
                return success(member);
            case "member/jreset":
                member = findMember("pf_email", email);
                if (member == null) {
                    return refused("No member has this email");
                }
                member.put("pf_password", form.getOrDefault("password", ""));
                return success(member);
            case "member/jaddpoint":
                if (member == null) {
                    return refused("No such member");
                }
                member.put("pf_point", String.valueOf(points(member) + Integer.parseInt(form.get("point"))));
                return success(member);
            case "member/jrequestgift":
                int cost = Integer.parseInt(form.get("point"));
                if (member == null || points(member) < cost) {
                    return refused("Not enough points");
                }
                member.put("pf_point", String.valueOf(points(member) - cost));
                giftRequests.add(new JSONObject(form));
                return success(member);
            default:
                return refused("Unknown service " + action);
        }
    }

    /** A known pf_id, or else the member with the same fbid or googleid, is updated; else a new one. */
    private JSONObject save(JSONObject member, Map<String, String> form) throws JSONException {
        if (member == null) {
            member = findMember("pf_fbid", form.get("fbid"));
        }
        if (member == null) {
            member = findMember("pf_googleid", form.get("googleid"));
        }
        if (member == null) {
            if (findMember("pf_email", form.get("email")) != null) {
                return refused("This email is registered already");
            }
            member = new JSONObject();
            member.put("pf_id", String.valueOf(members.size() + 1));
            for (String[] field : FIELDS) {
                member.put(field[1], "");
            }
            member.put("pf_point", "0");
            members.add(member);
        }
        for (String[] field : FIELDS) {
            String value = form.get(field[0]);
            if (value != null && !value.isEmpty()) {
                member.put(field[1], value);
            }
        }
        return success(member);
    }

    private static int points(JSONObject member) {
        return Integer.parseInt(member.optString("pf_point", "0"));
    }

    private String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
    }

    private static JSONObject success(Object models) throws JSONException {
        return new JSONObject().put("status", "SUCCESS").put("models", models);
    }

    private static JSONObject refused(String message) throws JSONException {
        return new JSONObject().put("status", "FAILED").put("message", message);
    }
}
