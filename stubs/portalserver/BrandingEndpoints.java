package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Portal stand-in: the files an organization's web site hands the app's shared screens. Its
 * branding: its theme's web site (in the login information's theme assets) and image library
 * (the theme images drawn from SVG symbols; the library the app ships in
 * src/main/assets/library.svg is served as the organization's); and its PDF documents, each made
 * on request as a one-page PDF titled with the document's name.
 */
final class BrandingEndpoints implements PortalFeature {

    /** Where an org's theme images live, below its web pages: the app's base image directory. */
    static final String IMAGE_DIRECTORY = "/branding/images/";

    @Override
    public void register(PortalServer server) {
        server.route("GET", PortalServer.WEB + IMAGE_DIRECTORY + "library.svg", request ->
                PortalResponse.html(readLibrary()).header("Content-Type", "image/svg+xml"));
        server.route("GET", PortalServer.WEB + "/documents/{name}", request -> {
            String name = request.pathParam("name");
            if (!name.endsWith(".pdf")) {
                throw new PortalException(404);
            }
            return PortalResponse.html(pdf(name.substring(0, name.length() - 4))).header("Content-Type", "application/pdf");
        });
    }

    /**
     * The login information with each theme's assets at the org's web site here (its WebsiteUrl,
     * which the data file leaves to the server; the images lie below it in the theme's
     * BaseImageDirectory).
     */
    static JsonObject withWebsiteUrl(PortalServer server, String orgId, JsonObject loginInformation) {
        JsonArray themes = loginInformation.getAsJsonArray("ThemeSettings");
        for (int i = 0; themes != null && i < themes.size(); i++) {
            JsonObject assets = themes.get(i).getAsJsonObject().getAsJsonObject("Assets");
            if (assets != null) {
                assets.addProperty("WebsiteUrl", server.webUrl(orgId) + "/");
            }
        }
        return loginInformation;
    }

    /** The app's image library, found from the module or the repository root. */
    private static String readLibrary() throws IOException {
        for (String root : new String[]{"..", "."}) {
            File file = new File(root, "src/main/assets/library.svg");
            if (file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        }
        throw new PortalException(404);
    }

    /** A one-page PDF (text only, so it travels as a text body) showing the title. */
    static String pdf(String title) {
        String text = "BT /F1 24 Tf 72 720 Td (" + title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString();
    }
}
