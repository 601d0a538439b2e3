package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Portal stand-in: patient education under _2019/{patient}/Education/: the books assigned to the
 * patient, or to one of its encounters when the request names the encounter's CSN (GetTitles), one
 * book's elements with each point's status history (GetBook), and the saving of statuses reached
 * in an encounter's books (UpdateStatuses; each status is added to the point's history with the
 * time it arrived). Over the "education" section of the data file: "titles" (each book's title and
 * elements: chapters with their points), "patients" (the books of each account) and "encounters"
 * (each encounter's books by its CSN, with the account it belongs to); the statuses saved stay in
 * memory ("statuses", by account and element key). Every service needs a signed-in session. A point's
 * page ({@code /ORG/web/patienteducation}) shows the IED id the app handed it, with its response buttons.
 */
public final class EducationEndpoints implements PortalFeature {
    private static final String BASE = PortalServer.API + "_2019/{patient}/Education/";

    @Override
    public void register(PortalServer server) {
        // A point's page in the web session: in an encounter's book (response button style other
        // than 0) its buttons answer with the point's IED id and the status chosen (2 done, 4 question).
        server.route("GET", PortalServer.WEB + "/patienteducation", request -> {
            java.util.Map<String, String> page = SessionEndpoints.pageParameters(server, request);
            if (page == null) {
                return PortalResponse.redirect(server.webUrl(request.orgId()) + "/Authentication/Login");
            }
            String answer = "epichttp://educationpoint?iedID=" + page.get("iedID") + "&PointStatus=";
            return PortalResponse.html("<html><body><h1>" + page.get("iedID") + "</h1>" + ("0".equals(page.get("ResponseButtonStyle")) ? ""
                    : "<a href=\"" + answer + "2\">Done</a><a href=\"" + answer + "4\">I have a question</a>") + "</body></html>");
        });
        server.route("POST", BASE + "GetTitles", request -> {
            JsonArray titles = new JsonArray();
            for (JsonElement id : titleIds(server, request)) {
                JsonObject title = new JsonObject();
                title.add("ID", id);
                title.add("Title", education(server).getAsJsonObject("titles").getAsJsonObject(id.getAsString()).get("Title"));
                title.addProperty("IsComplete", isComplete(book(server, request, id.getAsString())));
                titles.add(title);
            }
            JsonObject response = new JsonObject();
            response.add("Titles", titles);
            return PortalResponse.json(response);
        });
        server.route("POST", BASE + "GetBook", request -> {
            String id = request.param("TitleID");
            if (id == null || !titleIds(server, request).contains(new JsonPrimitive(id))) {
                throw new PortalException(404);
            }
            JsonObject book = new JsonObject();
            book.add("Elements", book(server, request, id));
            JsonObject response = new JsonObject();
            response.add("Book", book);
            return PortalResponse.json(response);
        });
        server.route("POST", BASE + "UpdateStatuses", request -> {
            if (request.param("Csn") == null) {
                throw new PortalException(400);
            }
            JsonArray keys = new JsonArray();
            for (JsonElement id : titleIds(server, request)) {
                for (JsonElement point : points(education(server).getAsJsonObject("titles").getAsJsonObject(id.getAsString()).getAsJsonArray("Elements"))) {
                    keys.add(point.getAsJsonObject().get("Key"));
                }
            }
            JsonElement updates = request.json().get("Updates");
            if (updates == null || !updates.isJsonArray()) {
                throw new PortalException(400);
            }
            for (JsonElement update : updates.getAsJsonArray()) {
                JsonElement key = update.getAsJsonObject().get("Key");
                String status = update.getAsJsonObject().has("Status") ? update.getAsJsonObject().get("Status").getAsString() : "";
                if (key == null || !keys.contains(key) || !status.matches("[0-4]")) {
                    throw new PortalException(400);
                }
            }
            JsonObject statuses = statuses(server, request);
            for (JsonElement update : updates.getAsJsonArray()) {
                String key = update.getAsJsonObject().get("Key").getAsString();
                if (!statuses.has(key)) {
                    statuses.add(key, new JsonArray());
                }
                JsonObject entry = new JsonObject();
                entry.add("Status", update.getAsJsonObject().get("Status"));
                entry.addProperty("Instant", "/Date(" + System.currentTimeMillis() + ")/");
                statuses.getAsJsonArray(key).add(entry);
            }
            return PortalResponse.status(200);
        });
    }

    /**
     * The books of the encounter the request names (which must be the signed-in account's), or
     * without a CSN those of the account.
     */
    private static JsonArray titleIds(PortalServer server, PortalRequest request) {
        String account = account(request);
        String csn = request.param("Csn");
        if (csn == null) {
            JsonElement titles = education(server).getAsJsonObject("patients").get(account);
            return titles == null ? new JsonArray() : titles.getAsJsonArray();
        }
        JsonElement encounter = education(server).getAsJsonObject("encounters").get(csn);
        if (encounter == null || !account.equals(encounter.getAsJsonObject().get("Account").getAsString())) {
            throw new PortalException(404);
        }
        return encounter.getAsJsonObject().getAsJsonArray("Titles");
    }

    /** The book's elements, each point with the account's status history. */
    private static JsonArray book(PortalServer server, PortalRequest request, String id) {
        JsonArray elements = education(server).getAsJsonObject("titles").getAsJsonObject(id).getAsJsonArray("Elements").deepCopy();
        JsonObject statuses = statuses(server, request);
        for (JsonElement point : points(elements)) {
            JsonElement history = statuses.get(point.getAsJsonObject().get("Key").getAsString());
            point.getAsJsonObject().add("StatusHistory", history == null ? new JsonArray() : history.deepCopy());
        }
        return elements;
    }

    /** The points of a book: each chapter's children, or the chapter itself when it has none. */
    private static JsonArray points(JsonArray elements) {
        JsonArray points = new JsonArray();
        for (JsonElement element : elements) {
            JsonArray children = element.getAsJsonObject().getAsJsonArray("Children");
            if (children == null || children.isEmpty()) {
                points.add(element);
            } else {
                points.addAll(children);
            }
        }
        return points;
    }

    /** Whether the last status of every point is Done ("2"). */
    private static boolean isComplete(JsonArray elements) {
        for (JsonElement point : points(elements)) {
            JsonArray history = point.getAsJsonObject().getAsJsonArray("StatusHistory");
            if (history.isEmpty() || !history.get(history.size() - 1).getAsJsonObject().get("Status").getAsString().equals("2")) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject statuses(PortalServer server, PortalRequest request) {
        JsonObject all = education(server).getAsJsonObject("statuses");
        if (!all.has(account(request))) {
            all.add(account(request), new JsonObject());
        }
        return all.getAsJsonObject(account(request));
    }

    private static String account(PortalRequest request) {
        return request.session().account.user.get("AccountID").getAsString();
    }

    private static JsonObject education(PortalServer server) {
        return server.data().section("education").getAsJsonObject();
    }
}
