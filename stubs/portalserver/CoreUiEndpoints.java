package portalserver;

/**
 * Portal stand-in: the web pages of the features the app shows in its web view (a mode's page,
 * {@code /ORG/web/MODE}, as the session services name it) that no feature serves itself. A page
 * opens only inside a web session (the cookie set by the jump-token login); without one the
 * browser is sent to the login page. Listed last in {@link PortalServer#FEATURES}, so that a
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
            return PortalResponse.html("<html><head><title>" + page + "</title></head><body data-account=\""
                    + session.account.user.get("AccountID").getAsString() + "\"><h1>" + page + "</h1></body></html>");
        });
    }
}
