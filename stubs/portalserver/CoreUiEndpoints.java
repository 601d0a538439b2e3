package portalserver;

import com.google.gson.JsonElement;

/**
 * Portal stand-in: the web pages of the features the app shows in its web view (a mode's page,
 * {@code /ORG/web/MODE}, as the session services name it) that no feature serves itself. A page
 * opens only inside a web session (the cookie set by the jump-token login); without one the
 * browser is sent to the login page. A page the data's coreBase "pageSecurity" gives a security
 * point opens only for an account whose EnabledFeatures hold it; otherwise the browser is sent to
 * the portal's error page. Each page links its notes as a text file (which the app opens in the
 * browser) and its content as a file to download. Listed last in {@link PortalServer#FEATURES}, so that a
 * feature's own page wins.
 */
final class CoreUiEndpoints implements PortalFeature {

    @Override
    public void register(PortalServer server) {
        server.route("GET", PortalServer.WEB + "/{page}", request -> {
            PortalData.Session session = server.data().webSession(request.cookie(SessionEndpoints.WEB_COOKIE));
            if (session == null) {
                return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Authentication/Login");
            }
            String page = request.pathParam("page");
            JsonElement security = server.data().section("coreBase").getAsJsonObject().getAsJsonObject("pageSecurity").get(page.toLowerCase());
            if (security != null && !session.account.user.getAsJsonObject("FeatureInformation").getAsJsonArray("EnabledFeatures").contains(security)) {
                return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Home/Error");
            }
            return PortalResponse.html("<html><head><title>" + page + "</title></head><body data-account=\""
                    + session.account.user.get("AccountID").getAsString() + "\"><h1>" + page + "</h1><a href=\""
                    + page + "/notes.txt\">Notes</a><a href=\"" + page + "/download\">Download</a></body></html>");
        });
        server.route("GET", PortalServer.WEB + "/Home/Error", request ->
                PortalResponse.html("<html><head><title>Error</title></head><body><h1>Something went wrong</h1></body></html>"));
        // The page's content as a file to keep, for the signed-in account only.
        server.route("GET", PortalServer.WEB + "/{page}/download", request -> {
            PortalData.Session session = server.data().webSession(request.cookie(SessionEndpoints.WEB_COOKIE));
            if (session == null) {
                throw new PortalException(401);
            }
            String page = request.pathParam("page");
            return PortalResponse.html(page + " of " + session.account.user.get("AccountID").getAsString() + "\n")
                    .header("Content-Type", "text/plain; charset=utf-8")
                    .header("Content-Disposition", "attachment; filename=\"" + page + ".txt\"");
        });
    }
}
