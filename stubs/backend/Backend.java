/*
 * Stand-in for the app's backend servers: one small HTTP server on 127.0.0.1 that serves every host
 * the app names (reached through the http.proxyHost / http.proxyPort settings) from one in-memory
 * Store. Each area registers its actions in its own class (AccountActions, ...); every answer is
 * computed from the store and the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Backend {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    /** Actions (keyed as in on) that answer HTTP 500 with an empty body, as a failing server does. */
    public final Set<String> failing = new HashSet<>();
    private HttpServer server;
    public final Store store = new Store();

    public Backend() {
        AccountActions.register(this);
        FollowActions.register(this);
        TopicActions.register(this);
        MineActions.register(this);
        VideoActions.register(this);
        CourseActions.register(this);
        ProfileActions.register(this);
        FindActions.register(this);
        AudioActions.register(this);
        OldActions.register(this);
    }

    /**
     * Registers a handler. Api2/SyServer actions are keyed by their action, H5 pages by "H5:" and
     * their action, and every other path by the path itself.
     */
    public void on(String key, Handler handler) {
        handlers.put(key, handler);
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts the server and points the app's HTTP traffic at it. */
    public int startAsProxy() throws IOException {
        int port = start();
        pointProxyAt(port);
        return port;
    }

    public static void pointProxyAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL under which served files are reachable through the proxy. */
    public static String fileUrl(String name) {
        return "http://api.app.example/files/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            String key = keyOf(request);
            Handler handler = handlers.get(key);
            if (request.path.startsWith("/files/")) {
                reply = files(request);
            } else if (failing.contains(key)) {
                reply = new Reply(500, "text/plain; charset=utf-8", new byte[0]);
            } else if (handler == null) {
                reply = Reply.notFound(key);
            } else {
                synchronized (store) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String keyOf(Request request) {
        if (request.path.contains("/H5/")) {
            return "H5:" + request.param("action");
        }
        if (request.path.contains("/Api2/")) {
            return request.param("action");
        }
        return request.path;
    }

    private Reply files(Request request) {
        String name = request.path.substring("/files/".length());
        byte[] data;
        synchronized (store) {
            data = store.file(name);
        }
        if (data == null) {
            return Reply.notFound(name);
        }
        return new Reply(200, Reply.typeOf(name), data);
    }
}
