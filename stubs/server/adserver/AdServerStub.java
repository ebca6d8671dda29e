// Stand-in for the ad server, for the tests and the example; not part of the library. It listens on
// 127.0.0.1 at the port of the "adserver.url" setting and answers the library's three URLs: /ad with
// the ads that ads.json beside it keeps for the posted positionId (none for an unknown one),
// /strategy with the strategy there, /report by keeping and printing the report; /img/ serves the
// pictures beside it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServerStub {
    private final HttpServer server;
    private final JSONObject data;
    private final AtomicInteger requestCount = new AtomicInteger();
    private final List<Map<String, String>> adRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    private AdServerStub(String base) throws Exception {
        data = new JSONObject(new String(read(getClass().getResourceAsStream("ads.json")), StandardCharsets.UTF_8)
                .replace("${server}", base));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(base).getPort()), 0);
        server.createContext("/ad", exchange -> {
            Map<String, String> request = form(exchange);
            adRequests.add(request);
            JSONArray ads = data.optJSONObject("positions").optJSONArray(request.get("positionId"));
            String answer = "{\"requestId\": \"req-" + requestCount.incrementAndGet() + "\", \"ads\": "
                    + (ads == null ? "[]" : ads.toString()) + "}";
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/strategy", exchange ->
                send(exchange, 200, data.optJSONObject("strategy").toString().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/report", exchange -> {
            Map<String, String> report = form(exchange);
            reports.add(report);
            System.out.println("[ad server] report " + report);
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/img/".length());
            InputStream in = name.contains("/") ? null : getClass().getResourceAsStream(name);
            if (in == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, read(in));
            }
        });
        server.start();
    }

    /**
     * Starts on the port of the "adserver.url" setting.
     */
    public static AdServerStub start() throws Exception {
        return new AdServerStub(System.getProperty("adserver.url"));
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The forms posted to /ad so far, oldest first.
     */
    public List<Map<String, String>> getAdRequests() {
        synchronized (adRequests) {
            return new ArrayList<>(adRequests);
        }
    }

    /**
     * Every report received so far, oldest first.
     */
    public List<Map<String, String>> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
