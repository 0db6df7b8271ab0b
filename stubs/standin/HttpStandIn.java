// Stand-in HTTP servers on this machine, each recording the requests it gets:
// - cloud(port): the licence and command server. It refuses every licence
//   (/api/license/validate and /api/app/register-lite always answer 403) and accepts
//   /api/commands, /api/debug-log and /api/app/request-upgrade.
// - gridNode(): the Pi / grid node on port 8788, answering /api/service-grid and
//   /api/service-grid/prepare with {"ok": true, "message": ...}.
// - processorApi(port): the Taurus and H-series HTTP APIs, answering {"status":0} to each call.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HttpStandIn implements AutoCloseable {
    /** Each request as "METHOD path body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final int kind;
    private int upgradeCount;

    private HttpStandIn(int port, int kind) throws IOException {
        this.kind = kind;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static HttpStandIn cloud(int port) throws IOException {
        return new HttpStandIn(port, 0);
    }

    public static HttpStandIn gridNode() throws IOException {
        return new HttpStandIn(8788, 1);
    }

    public static HttpStandIn processorApi(int port) throws IOException {
        return new HttpStandIn(port, 2);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path + " " + body);
        int code = 200;
        String answer;
        if (kind == 2) {
            answer = "{\"status\":0}";
        } else if (kind == 1) {
            answer = path.startsWith("/api/service-grid")
                    ? "{\"ok\": true, \"message\": \"" + (path.endsWith("/prepare") ? "Grid prepared" : "Grid updated") + "\"}"
                    : "{\"ok\": false, \"error\": \"unknown path\"}";
            code = answer.contains("true") ? 200 : 404;
        } else if (path.equals("/api/license/validate") || path.equals("/api/app/register-lite")) {
            code = 403;
            answer = "{\"error\":\"licence refused by the stand-in server\"}";
        } else if (path.equals("/api/app/request-upgrade")) {
            answer = "{\"requestId\":\"req-" + (++upgradeCount) + "\",\"message\":\"Upgrade request recorded\"}";
        } else if (path.equals("/api/commands") || path.equals("/api/debug-log")) {
            answer = "{\"ok\":true}";
        } else {
            code = 404;
            answer = "{\"error\":\"unknown path\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
