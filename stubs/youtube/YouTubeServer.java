/*
 * Stand-in for the YouTube Data API v3, which can't be reached here; tests and the start use it.
 * It pages the playlists of playlists.json beside this file through GET
 * /youtube/v3/playlistItems, and answers each video's thumbnail URL with a small solid PNG in the
 * colour the data file gives it.
 */
package youtube;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class YouTubeServer {

    /** The API's default maxResults. */
    private static final int PAGE_SIZE = 5;

    private final Gson gson = new Gson();
    private final Map<String, List<Map<String, String>>> playlists;
    private final HttpServer server;

    /** Starts the server on a free loopback port. */
    public YouTubeServer() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/youtube/playlists.json")), StandardCharsets.UTF_8);
        playlists = gson.fromJson(json, new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/playlistItems", this::playlistItems);
        server.createContext("/thumbs/", this::thumbnail);
        server.start();
    }

    /** The root URL to give the client. */
    public String root() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void playlistItems(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            // The key is accepted without a check, while the real API rejects requests that lack a
            // valid key.
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        List<Map<String, String>> videos = playlists.get(query.get("playlistId"));
        if (videos == null) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", 404);
            error.put("message", "The playlist identified with the request's playlistId parameter cannot be found.");
            send(exchange, 404, "application/json", gson.toJson(Collections.singletonMap("error", error)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The token is the decimal index of the next item, unlike the API's opaque tokens, so a
        // token not made here makes parseInt throw.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        // maxResults is never read, so pages always hold five items, whereas the real API honours
        // maxResults up to 50.
        int end = Math.min(videos.size(), start + PAGE_SIZE);

        List<Object> items = new ArrayList<>();
        for (Map<String, String> video : videos.subList(start, end)) {
            Map<String, Object> snippet = new LinkedHashMap<>();
            snippet.put("title", video.get("title"));
            snippet.put("description", video.get("description"));
            snippet.put("resourceId", Collections.singletonMap("videoId", video.get("id")));
            // Only a high thumbnail is listed, while real responses usually carry default, medium
            // and high sizes among others.
            if (video.containsKey("thumb"))
                snippet.put("thumbnails", Collections.singletonMap("high", Collections.singletonMap("url", root() + "thumbs/" + video.get("id") + ".png")));
            items.add(Collections.singletonMap("snippet", snippet));
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("kind", "youtube#playlistItemListResponse");
        if (end < videos.size())
            response.put("nextPageToken", String.valueOf(end));
        response.put("items", items);
        send(exchange, 200, "application/json", gson.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private void thumbnail(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll("^/thumbs/|\\.png$", "");
        for (List<Map<String, String>> videos : playlists.values()) {
            for (Map<String, String> video : videos) {
                if (video.get("id").equals(id) && video.containsKey("thumb")) {
                    BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
                    int rgb = Color.decode(video.get("thumb")).getRGB();
                    for (int x = 0; x < image.getWidth(); x++)
                        for (int y = 0; y < image.getHeight(); y++)
                            image.setRGB(x, y, rgb);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    send(exchange, 200, "image/png", png.toByteArray());
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
