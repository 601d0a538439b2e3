package portalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the organization's portal server (its phonebook, sign-in, session and per-feature
 * web services and web pages). Runs on the JDK's HTTP server on this machine, in the same JVM as
 * the tests or the start command, over the data in portal-data.json.
 *
 * Every path starts with the organization: the phonebook gives each org the web service root
 * {@code http://127.0.0.1:PORT/ORGID/api} and its pages live under {@code /ORGID/web/}. Each
 * feature adds its endpoints in its own {@link PortalFeature} class, listed once in {@link #FEATURES}.
 */
public final class PortalServer {

    /** The features whose endpoints this server answers; a feature part adds its class here. */
    private static final PortalFeature[] FEATURES = {
            new OrganizationEndpoints(),
            new SignInEndpoints(),
            new SessionEndpoints(),
            new AuthenticationEndpoints(),
            new BrandingEndpoints(),
            new PortalBaseEndpoints(),
            new CoreBaseEndpoints(),
            new HomeFeaturesEndpoints(),
            new InfectionControlEndpoints(),
            new WorkflowStepEndpoints(),
            new CareTeamEndpoints(),
            new HealthDataEndpoints(),
            new TrackMyHealthEndpoints(),
            new PortalRecordsEndpoints(),
            new AccountSettingsEndpoints(),
            new RecordsDocsEndpoints(),
            new RecordsMiscEndpoints(),
            new AppointmentEndpoints(),
            new EducationEndpoints(),
            new CoreUiEndpoints(), // keep last: it serves the pages no feature serves
    };

    /** Path template of an org's web service root; services append "/name" or "_YEAR/name". */
    public static final String API = "/{org}/api";
    /** Path template of an org's web pages. */
    public static final String WEB = "/{org}/web";

    /** Answers one request; throw {@link PortalException} for an HTTP error. */
    public interface Handler {
        PortalResponse handle(PortalRequest request) throws Exception;
    }

    private static PortalServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final List<PortalRequest> received = new CopyOnWriteArrayList<>();
    private volatile PortalData data;

    private PortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "portal-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        data = PortalData.load();
        for (PortalFeature feature : FEATURES) {
            feature.register(this);
        }
    }

    /** Starts a server on the given port (0: any free one). */
    public static PortalServer start(int port) throws IOException {
        PortalServer server = new PortalServer(port);
        server.http.start();
        return server;
    }

    /** The one server of this JVM, started on a free port on first use. */
    public static synchronized PortalServer shared() {
        if (shared == null) {
            try {
                shared = start(0);
            } catch (IOException e) {
                throw new IllegalStateException("The portal stand-in could not start", e);
            }
        }
        return shared;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Forgets every session, token and change and every received request: the data file's state again. */
    public void reset() {
        data = PortalData.load();
        received.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The org's web service root as the phonebook gives it. */
    public String apiUrl(String orgId) {
        return baseUrl() + "/" + orgId + "/api";
    }

    public String webUrl(String orgId) {
        return baseUrl() + "/" + orgId + "/web";
    }

    /** The phonebook (organization list) file: the setting the app reads its organizations from. */
    public String phonebookUrl() {
        return baseUrl() + OrganizationEndpoints.PHONEBOOK_PATH;
    }

    public PortalData data() {
        return data;
    }

    /** The requests received since the start or the last reset, oldest first. */
    public List<PortalRequest> requests() {
        return new ArrayList<>(received);
    }

    /**
     * Adds an endpoint. The template is a path such as {@code API + "_2016/token/authenticate"};
     * a {@code {name}} segment matches any one segment ({@link PortalRequest#pathParam}), and the
     * match ignores case.
     */
    public void route(String method, String template, Handler handler) {
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start())));
            regex.append("(?<").append(m.group(1)).append(">[^/]+)");
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        routes.add(new Route(method, Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        PortalResponse response;
        try {
            URI uri = exchange.getRequestURI();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Route route = null;
            Matcher matcher = null;
            for (Route candidate : routes) {
                Matcher m = candidate.pattern.matcher(uri.getRawPath());
                if (m.matches() && candidate.method.equalsIgnoreCase(exchange.getRequestMethod())) {
                    route = candidate;
                    matcher = m;
                    break;
                }
            }
            PortalRequest request = new PortalRequest(this, exchange.getRequestMethod(), uri,
                    exchange.getRequestHeaders(), new String(body, StandardCharsets.UTF_8), matcher);
            received.add(request);
            response = route == null ? PortalResponse.status(404) : route.handler.handle(request);
        } catch (PortalException e) {
            response = PortalResponse.status(e.status);
        } catch (Exception e) {
            e.printStackTrace();
            response = PortalResponse.status(500);
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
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
