package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Portal stand-in: the phonebook, the XML list of organizations (WebServer elements keyed by OrgId)
 * that the org selection and login screens read. Each org's fields come from portal-data.json;
 * its Url is this server's web service root for the org.
 */
final class OrganizationEndpoints implements PortalFeature {

    static final String PHONEBOOK_PATH = "/phonebook/orginfo-local.xml";

    @Override
    public void register(PortalServer server) {
        server.route("GET", PHONEBOOK_PATH, request -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfWebServer>\n");
            for (JsonObject org : server.data().organizations()) {
                xml.append("<WebServer>");
                for (Map.Entry<String, JsonElement> field : org.entrySet()) {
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
                xml.append("<Url>").append(escape(server.apiUrl(org.get("OrgId").getAsString()))).append("</Url>");
                xml.append("</WebServer>\n");
            }
            return PortalResponse.xml(xml.append("</ArrayOfWebServer>\n").toString());
        });
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
