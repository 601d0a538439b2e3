package mapsserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the indoor-maps service the maps SDK talks to (com.melvolor.sdk): its maps API
 * (/api/v1 and /api/v1.1: buildings, floors, labels, icons, routes, transits, tours, beacons,
 * products, users and analytics events, ...), the outside services the SDK reaches through that
 * host (directions, product search, venue analytics, movie listings), its images host and a FHIR
 * server for the SMART launch. It runs on the JDK's HTTP server on this machine, in the same JVM
 * as the tests or the start command, over the small campus in maps-data.json, and keeps what
 * clients create, change and delete until reset().
 *
 * The SDK finds it through the setting {@link #SERVER_SETTING}, which {@link #shared()} sets.
 */
public final class MapsServer {

    /** The system property the SDK reads its maps server's address from. */
    public static final String SERVER_SETTING = "melvolor.server";

    /** Answers one request; throw {@link MapsException} for an HTTP error. */
    public interface Handler {
        Object handle(MapsRequest request) throws Exception;
    }

    private static MapsServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final List<MapsRequest> received = new CopyOnWriteArrayList<>();
    private volatile MapsData data;

    private MapsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "maps-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        data = MapsData.load();
        new MapApiEndpoints().register(this);
        new OutsideServiceEndpoints().register(this);
        new FhirEndpoints().register(this);
        new ImageEndpoints().register(this);
    }

    /** Starts a server on the given port (0: any free one). */
    public static MapsServer start(int port) throws IOException {
        MapsServer server = new MapsServer(port);
        server.http.start();
        return server;
    }

    /**
     * The one server of this class loader (each Robolectric sandbox has its own), started on a free
     * port on first use; each call points the SDK at it through {@link #SERVER_SETTING}.
     */
    public static synchronized MapsServer shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException("The maps stand-in could not start", e);
            }
        }
        System.setProperty(SERVER_SETTING, shared.baseUrl());
        return shared;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Back to the data file's state, with no requests received. */
    public void reset() {
        data = MapsData.load();
        received.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public MapsData data() {
        return data;
    }

    /** The requests received since the start or the last reset, oldest first. */
    public List<MapsRequest> requests() {
        return new ArrayList<>(received);
    }

    /** The received requests to one path (without the query), oldest first. */
    public List<MapsRequest> requests(String method, String path) {
        List<MapsRequest> result = new ArrayList<>();
        for (MapsRequest request : received) {
            if (request.method.equalsIgnoreCase(method) && request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Adds an endpoint. A {@code {name}} segment of the template matches one path segment
     * ({@link MapsRequest#pathParam}); "API/" at the start stands for both /api/v1/ and /api/v1.1/.
     */
    public void route(String method, String template, Handler handler) {
        StringBuilder regex = new StringBuilder();
        String rest = template;
        if (rest.startsWith("API/")) {
            regex.append("/api/v1(?:\\.1)?/");
            rest = rest.substring(4);
        }
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(rest);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(rest.substring(last, m.start())));
            regex.append("(?<").append(m.group(1)).append(">[^/]+?)");
            last = m.end();
        }
        regex.append(Pattern.quote(rest.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString()), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String contentType = "application/json";
        byte[] image = null;
        try {
            byte[] bytes;
            try (InputStream in = exchange.getRequestBody()) {
                bytes = in.readAllBytes();
            }
            String path = exchange.getRequestURI().getRawPath();
            Route route = null;
            Matcher matcher = null;
            for (Route candidate : routes) {
                Matcher m = candidate.pattern.matcher(path);
                if (m.matches() && candidate.method.equalsIgnoreCase(exchange.getRequestMethod())) {
                    route = candidate;
                    matcher = m;
                    break;
                }
            }
            MapsRequest request = new MapsRequest(exchange.getRequestMethod(), exchange.getRequestURI(),
                    exchange.getRequestHeaders(), new String(bytes, StandardCharsets.UTF_8), matcher);
            received.add(request);
            if (route == null) {
                throw new MapsException(404, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
            }
            Object result = route.handler.handle(request);
            if (result instanceof byte[]) {
                image = (byte[]) result;
                contentType = "image/png";
            }
            body = result instanceof JsonElement ? result.toString() : String.valueOf(result);
        } catch (MapsException e) {
            status = e.status;
            body = MapsData.error(e.getMessage()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = MapsData.error(String.valueOf(e)).toString();
        }
        byte[] bytes = image != null ? image : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }
}
