/*
 * Stand-in for the app's content server (not to be had here): a small HTTP server on loopback
 * that serves the sample content of stubs/content.json and the files of stubs/media.
 *   GET /cats                        every category
 *   GET /lessons/list/{cat_id}       the category's lessons (the lang parameter is ignored)
 *   GET /tests/list/{cat_id}         the category's tests
 *   GET /media/{file}                a thumbnail, image or clip
 * "{server}" in the content file stands for this server's own address.
 * Run alone: java contentserver.ContentServer [port, 0 for a free one] [stubs folder]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer implements HttpHandler {
    private final HttpServer server;
    private final JSONObject content;
    private final File mediaDir;

    public ContentServer(File stubsDir, int port) throws IOException, JSONException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String text = new String(Files.readAllBytes(new File(stubsDir, "content.json").toPath()), StandardCharsets.UTF_8);
        content = new JSONObject(text.replace("{server}", getUrl()));
        mediaDir = new File(stubsDir, "media");
        server.createContext("/", this);
        server.start();
    }

    /** The address to give the app as AppConfig.SERVER_LINK. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        try {
            if (path.length == 2 && path[1].equals("cats")) {
                body = content.getJSONArray("cats").toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.length == 4 && path[2].equals("list") && content.has(path[1])) {
                body = ofCategory(content.getJSONArray(path[1]), Long.parseLong(path[3])).getBytes(StandardCharsets.UTF_8);
            } else if (path.length == 3 && path[1].equals("media") && new File(mediaDir, path[2]).isFile()) {
                body = Files.readAllBytes(new File(mediaDir, path[2]).toPath());
            }
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            if (path[1].equals("media")) {
                exchange.getResponseHeaders().set("Content-Type", path[2].endsWith(".mp3") ? "audio/mpeg" : "image/png");
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The rows of the given category, as a JSON array. */
    private static String ofCategory(JSONArray rows, long catId) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("cat_id") == catId) {
                result.put(rows.getJSONObject(i));
            }
        }
        return result.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ContentServer server = new ContentServer(new File(args.length > 1 ? args[1] : "stubs"), port);
        System.out.println("Content server at " + server.getUrl());
    }
}
