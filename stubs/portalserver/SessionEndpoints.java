package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Portal stand-in: the session after sign-in. The services that hand the app a web address for a
 * mode (a one-time jump into the portal's web pages, or a direct page for keep-alive and logout),
 * those web pages, and the app's own server logout. Keep-alive pages keep the session open;
 * logout ends it, and its ticket is refused from then on.
 */
final class SessionEndpoints implements PortalFeature {

    static final String WEB_COOKIE = "PortalWebSession";

    /** The parameters the app handed with each jump token, then kept for the web session it opened (its page's). */
    private static final Map<String, Map<String, String>> PAGE_PARAMETERS = new ConcurrentHashMap<>();

    @Override
    public void register(PortalServer server) {
        // A one-time jump token that opens the web session on the page of the mode.
        PortalServer.Handler loginToken = request -> {
            PortalData.Session session = request.session();
            String token = server.data().issueJumpToken(session);
            String mode = request.param("Mode");
            Map<String, String> parameters = new HashMap<>();
            JsonElement list = request.json().get("Parameters");
            for (JsonElement parameter : list != null && list.isJsonArray() ? list.getAsJsonArray() : new com.google.gson.JsonArray()) {
                JsonElement value = parameter.getAsJsonObject().get("Value");
                parameters.put(parameter.getAsJsonObject().get("Name").getAsString(), value == null || value.isJsonNull() ? "" : value.getAsString());
            }
            PAGE_PARAMETERS.put(token, parameters);
            return redirectUrl(server.webUrl(request.orgId()) + "/Authentication/Login?token=" + token
                    + "&mode=" + (mode == null ? "" : mode));
        };
        server.route("POST", PortalServer.API + "_2015/{patient}/GetMyChartLoginToken", loginToken);
        server.route("POST", PortalServer.API + "_2018/GetMyChartLoginTokenForNpp", loginToken);
        // The 2014 XML form of the same service: Mode and Parameter elements in, the LoginUrl out.
        server.route("POST", PortalServer.API + "_2014/GetMyChartLoginToken", request -> {
            String token = server.data().issueJumpToken(request.session());
            Map<String, String> parameters = new HashMap<>();
            Matcher parameter = Pattern.compile("<Name>([^<]*)</Name><Value>([^<]*)</Value>").matcher(request.body);
            while (parameter.find()) {
                parameters.put(parameter.group(1), parameter.group(2));
            }
            PAGE_PARAMETERS.put(token, parameters);
            Matcher mode = Pattern.compile("<Mode>([^<]*)</Mode>").matcher(request.body);
            // A mode given as an address of the organization's own web site names that page.
            String page = (mode.find() ? mode.group(1).replace("&amp;", "&") : "").replace(server.webUrl(request.orgId()) + "/", "");
            return PortalResponse.xml("<GetMyChartLoginTokenResponse xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\"><LoginUrl>"
                    + server.webUrl(request.orgId()) + "/Authentication/Login?token=" + token + "&amp;mode="
                    + URLEncoder.encode(page, StandardCharsets.UTF_8) + "</LoginUrl></GetMyChartLoginTokenResponse>");
        });
        // The page of the mode, opened directly in the web session already set up.
        PortalServer.Handler url = request -> {
            request.session();
            return redirectUrl(server.webUrl(request.orgId()) + "/" + page(request.param("Mode")));
        };
        server.route("POST", PortalServer.API + "_2018/GetMyChartUrl", url);
        server.route("POST", PortalServer.API + "_2023/{patient}/GetMyChartUrl", url);
        server.route("POST", PortalServer.API + "_2018/logout", request -> {
            server.data().endSession(request.session());
            return PortalResponse.json(new JsonObject());
        });

        server.route("GET", PortalServer.WEB + "/Authentication/Login", request -> {
            String cookie = server.data().openWebSession(request.query("token"));
            if (cookie == null) {
                return PortalResponse.html("<html><body><p>Log in</p></body></html>");
            }
            PAGE_PARAMETERS.put(cookie, Objects.requireNonNullElseGet(PAGE_PARAMETERS.remove(request.query("token")), HashMap::new));
            return PortalResponse.redirect(server.webUrl(request.orgId()) + "/" + page(request.query("mode")))
                    .header("Set-Cookie", WEB_COOKIE + "=" + cookie + "; Path=/" + request.orgId() + "/web");
        });
        PortalServer.Handler keepAlive = request -> {
            if (server.data().webSession(request.cookie(WEB_COOKIE)) == null) {
                return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Authentication/Login");
            }
            return PortalResponse.html("1");
        };
        server.route("GET", PortalServer.WEB + "/Home/KeepAlive", keepAlive);
        server.route("GET", PortalServer.WEB + "/keepalive.asp", keepAlive);
        server.route("GET", PortalServer.WEB + "/Home/Logout", request -> {
            server.data().endWebSession(request.cookie(WEB_COOKIE));
            return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Authentication/Login")
                    .header("Set-Cookie", WEB_COOKIE + "=; Max-Age=0; Path=/" + request.orgId() + "/web");
        });
    }

    /** The parameters the page opened in the request's web session got from the app; null without a web session. */
    static Map<String, String> pageParameters(PortalServer server, PortalRequest request) {
        String cookie = request.cookie(WEB_COOKIE);
        return server.data().webSession(cookie) == null ? null : PAGE_PARAMETERS.getOrDefault(cookie, new HashMap<>());
    }

    /** The web page of a mode; a feature's mode opens the page of its own name. */
    static String page(String mode) {
        if (mode == null || mode.isEmpty() || mode.equalsIgnoreCase("keepalive") || mode.equalsIgnoreCase("proxyswitch")) {
            return "Home/KeepAlive";
        }
        if (mode.equalsIgnoreCase("keepaliveasp")) {
            return "keepalive.asp";
        }
        if (mode.equalsIgnoreCase("logout")) {
            return "Home/Logout";
        }
        return mode;
    }

    private static PortalResponse redirectUrl(String url) {
        JsonObject answer = new JsonObject();
        answer.addProperty("RedirectURL", url);
        return PortalResponse.json(answer);
    }
}
