/*
 * Stand-in for SoundCloud's API v1, on this machine. GET /tracks?genres=G answers the JSON of the
 * tracks in catalogue.tsv (id, genre, title, username, duration ms, plays, likes, has artwork) whose
 * genre is G; their stream and artwork URLs point at this server, which serves silence.wav for each
 * stream and artwork.png for each artwork. Run from the project root: java stubs/SoundCloudStub.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SoundCloudStub {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body;
                if (path.equals("/tracks")) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    // Only genres is read. client_id is ignored here, whereas SoundCloud's API
                    // refuses a request without a valid one.
                    String genre = exchange.getRequestURI().getQuery().replaceAll("(^|.*&)genres=([^&]*).*", "$2");
                    StringBuilder json = new StringBuilder("[");
                    for (String line : Files.readAllLines(Paths.get("stubs", "catalogue.tsv"))) {
                        String[] f = line.split("\t");
                        if (f[1].equals(genre)) {
                            json.append(json.length() > 1 ? "," : "").append(String.format(
                                    "{\"id\":%s,\"genre\":\"%s\",\"title\":\"%s\",\"user\":{\"username\":\"%s\"},\"duration\":%s,"
                                    + "\"playback_count\":%s,\"likes_count\":%s,\"stream_url\":\"%s/tracks/%1$s/stream\",\"artwork_url\":%s}",
                                    f[0], f[1], f[2], f[3], f[4], f[5], f[6], base,
                                    f[7].equals("1") ? "\"" + base + "/artwork/" + f[0] + ".png\"" : "null"));
                        }
                    }
                    body = json.append("]").toString().getBytes("UTF-8");
                } else if (path.matches("/tracks/\\d+/stream|/artwork/\\d+\\.png")) {
                    body = Files.readAllBytes(Paths.get("stubs", path.endsWith("/stream") ? "silence.wav" : "artwork.png"));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SoundCloud stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
