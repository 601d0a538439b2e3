package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Portal stand-in: organization info. The phonebook, the XML list of organizations (WebServer
 * elements keyed by OrgId) that the org selection and login screens read (asked for the MyChart
 * Central authorities' phonebook, the organizations the data marks "centralAuthority" instead), each org's fields from
 * portal-data.json and its Url this server's web service root for the org; and each org's login
 * information (JSON: login methods, buttons, support options, its theme) shown before sign-in.
 */
final class OrganizationEndpoints implements PortalFeature {

    static final String PHONEBOOK_PATH = "/phonebook/orginfo-local.xml";

    @Override
    public void register(PortalServer server) {
        server.route("GET", PHONEBOOK_PATH, request -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfWebServer>\n");
            // The MyChart Central authorities are listed only in the phonebook of authorities.
            boolean authorities = "true".equalsIgnoreCase(request.query("getOnlyMyChartCentralAuthorityPhonebook"));
            for (JsonObject org : server.data().organizations()) {
                if (org.has("centralAuthority") != authorities) {
                    continue;
                }
                JsonObject phonebook = org.getAsJsonObject("phonebook");
                xml.append("<WebServer>");
                for (Map.Entry<String, JsonElement> field : phonebook.entrySet()) {
                    xml.append('<').append(field.getKey()).append('>');
                    if (field.getValue().isJsonArray()) {
                        for (JsonElement item : field.getValue().getAsJsonArray()) {
                            xml.append("<string>").append(escape(item.getAsString())).append("</string>");
                        }
                    } else {
                        xml.append(escape(field.getValue().getAsString()));
                    }
                    xml.append("</").append(field.getKey()).append('>');
                }
                xml.append("<Url>").append(escape(server.apiUrl(phonebook.get("OrgId").getAsString()))).append("</Url>");
                xml.append("</WebServer>\n");
            }
            return PortalResponse.xml(xml.append("</ArrayOfWebServer>\n").toString());
        });
        server.route("POST", PortalServer.API + "_2021/GetLoginInformation", request -> {
            JsonObject org = server.data().organization(request.orgId());
            if (org == null) {
                throw new PortalException(404);
            }
            return PortalResponse.json(SignInEndpoints.withOidcPages(server, request.orgId(),
                    BrandingEndpoints.withWebsiteUrl(server, request.orgId(), org.getAsJsonObject("loginInformation").deepCopy())));
        });
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
