/*
 * Stand-in for the app's content server, which can't be had here. It serves, on 127.0.0.1:18080
 * (the port that string hostip names), the version check, the signed menu sync, the list and detail
 * pages, and the static icons and packages under stubs/www, all from the menu in stubs/menu.tsv.
 *
 * Start from the repository root: java stubs/ContentServer.java [version] [dbversion]
 * (defaults 1.0 and 1, the app's own; another version makes the app offer its update).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    static final String SALT = "YOUR_MENU_KEY_SALT";
    static final String[] FIELDS = {"id", "parent", "itemname", "icon", "describe", "package",
            "activity", "action", "type", "order", "update"};
    static final Path ROOT = Paths.get("stubs");
    static final List<Map<String, String>> menu = new ArrayList<>();
    static String version = "1.0";
    static String dbversion = "1";

    public static void main(String[] args) throws IOException {
        if (args.length > 0) version = args[0];
        if (args.length > 1) dbversion = args[1];
        List<String> lines = Files.readAllLines(ROOT.resolve("menu.tsv"), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> item = new HashMap<>();
            for (int i = 0; i < header.length; i++) item.put(header[i], i < cells.length ? cells[i] : "");
            menu.add(item);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("content server on 127.0.0.1:18080, version " + version + ", dbversion " + dbversion);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/show_update.aspx")) {
                send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><files url=\"download\" version=\""
                        + esc(version) + "\" dbversion=\"" + esc(dbversion) + "\"/><file filename=\"icity.apk\"/></update>");
            } else if (path.equals("/show_menu.aspx")) {
                if (!md5(q.getOrDefault("k1", "") + SALT).equals(q.get("k2"))) {
                    send(ex, 403, "text/plain", "bad key");
                    return;
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><menu>");
                String since = q.getOrDefault("update", "");
                String types = q.getOrDefault("types", "0");
                for (Map<String, String> item : menu) {
                    if (item.get("update").substring(0, 10).replace("-", "").compareTo(since) < 0) continue;
                    if (!types.equals("0") && !types.equals(item.get("type"))) continue;
                    xml.append("\n<menuitem>");
                    for (String f : FIELDS) xml.append('<').append(f).append('>').append(esc(item.get(f))).append("</").append(f).append('>');
                    xml.append("<parameter>");
                    for (String p : item.get("parameter").split("\\|")) {
                        if (!p.isEmpty()) xml.append("<value>").append(esc(p)).append("</value>");
                    }
                    xml.append("</parameter></menuitem>");
                }
                send(ex, 200, "text/xml", xml.append("\n</menu>").toString());
            } else if (path.equals("/show_list.aspx") || path.equals("/show_detail.aspx")) {
                Map<String, String> item = find(q.get("id"));
                if (item == null) {
                    send(ex, 404, "text/html", "<html><body>no such item</body></html>");
                    return;
                }
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width="
                        + esc(q.getOrDefault("w", "320")) + "\"></head><body><h1>" + esc(item.get("itemname")) + "</h1>");
                if (path.equals("/show_detail.aspx")) {
                    html.append("<p>").append(esc(item.get("describe"))).append("</p>");
                } else {
                    html.append("<ul>");
                    for (Map<String, String> child : menu) {
                        if (child.get("parent").equals(item.get("id"))) {
                            html.append("<li><a href=\"show_detail.aspx?id=").append(esc(child.get("id"))).append("\">")
                                    .append(esc(child.get("itemname"))).append("</a></li>");
                        }
                    }
                    html.append("</ul>");
                }
                send(ex, 200, "text/html", html.append("</body></html>").toString());
            } else {
                Path file = ROOT.resolve("www").resolve(path.substring(1)).normalize();
                if (!file.startsWith(ROOT.resolve("www")) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found");
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static Map<String, String> find(String id) {
        for (Map<String, String> item : menu) {
            if (item.get("id").equals(id)) return item;
        }
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
