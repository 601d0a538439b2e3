package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Portal stand-in: the home page, to-do and MyChartNow services, over the "homeFeatures" records of
 * the data file. The home page's item feed of every person the account sees (_2020/GetItemFeed),
 * an item's action (which removes the item), answers to appointment offers, the menus and quick
 * links (_2020/GetHomePageMenus) and the menu's audit; the to-do (_2019/{patient}/ToDo/...): the
 * items, with task occurrences dated relative to today in the patient's time zone, their status,
 * the changes, and the reminder groups; and MyChartNow (_2017/{patient}/MyChartNow/...): the
 * encounter in progress and a feature's badge; the organization's terms and conditions
 * (_2014/GetTermsConditions), which a sign-in asks for until the account accepts them. Changes stay in memory until
 * the server resets.
 * Every service needs a signed-in session. A {patient} index is 0 for the account's own record
 * (or -1) and 1 onwards for the patients it acts for.
 */
final class HomeFeaturesEndpoints implements PortalFeature {

    private static final DateTimeFormatter INSTANT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    @Override
    public void register(PortalServer server) {
        registerHomePage(server);
        registerToDo(server);
        registerMyChartNow(server);
        registerOrgTerms(server);
    }

    private static JsonObject section(PortalServer server) {
        return server.data().section("homeFeatures").getAsJsonObject();
    }

    /** The account IDs of the account's own record and of the patients it acts for, in index order. */
    private static List<String> personIds(PortalData.Account account) {
        List<String> ids = new ArrayList<>();
        ids.add(account.user.get("AccountID").getAsString());
        for (JsonElement subject : account.proxySubjects) {
            ids.add(subject.getAsJsonObject().get("AccountID").getAsString());
        }
        return ids;
    }

    /** The account ID of the request's patient index. */
    private static String patientId(PortalRequest request) {
        List<String> ids = personIds(request.session().account);
        int index;
        try {
            index = Integer.parseInt(request.pathParam("patient"));
        } catch (NumberFormatException e) {
            throw new PortalException(400);
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= ids.size()) {
            throw new PortalException(404);
        }
        return ids.get(index);
    }

    private static JsonObject record(PortalServer server, String kind, String personId) {
        JsonElement records = section(server).get(kind);
        JsonElement record = records != null ? records.getAsJsonObject().get(personId) : null;
        return record != null && record.isJsonObject() ? record.getAsJsonObject() : null;
    }

    private static PortalResponse success(boolean success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", success);
        return PortalResponse.json(answer);
    }

    // region Organization terms and conditions

    // ShowTerms "new terms".
    private static final int TERMS_NEW = 1;

    /** The organization's terms, or null when it has none. */
    private static JsonObject orgTerms(PortalServer server, String orgId) {
        JsonElement terms = section(server).getAsJsonObject("orgTerms").get(orgId);
        return terms != null ? terms.getAsJsonObject() : null;
    }

    /** A sign-in of an account that has not accepted its organization's terms yet asks for them. */
    static void addTermsStatus(PortalServer server, PortalData.Account account, JsonObject serverData) {
        JsonObject terms = orgTerms(server, account.orgId);
        if (terms != null && terms.getAsJsonArray("pending").contains(account.user.get("AccountID"))) {
            serverData.addProperty("ShowTerms", TERMS_NEW);
        }
    }

    private static void registerOrgTerms(PortalServer server) {
        server.route("POST", PortalServer.API + "_2014/GetTermsConditions", request -> {
            request.session();
            JsonObject terms = orgTerms(server, request.orgId());
            if (terms == null) {
                throw new PortalException(404);
            }
            return PortalResponse.xml("<GetTermsConditionsResponse><TermsConditions>"
                    + OrganizationEndpoints.escape(terms.get("text").getAsString()) + "</TermsConditions></GetTermsConditionsResponse>");
        });
        server.route("POST", PortalServer.API + "_2014/AcceptTermsConditions", request -> {
            PortalData.Account account = request.session().account;
            JsonObject terms = orgTerms(server, request.orgId());
            if (terms == null) {
                throw new PortalException(404);
            }
            terms.getAsJsonArray("pending").remove(account.user.get("AccountID"));
            return PortalResponse.xml("<AcceptTermsConditionsResponse/>");
        });
    }

    // endregion

    // region Home page

    private static void registerHomePage(PortalServer server) {
        server.route("POST", PortalServer.API + "_2020/GetItemFeed", request -> {
            PortalData.Session session = request.session();
            JsonArray subjects = new JsonArray();
            JsonObject feeds = section(server).getAsJsonObject("feeds");
            for (String personId : personIds(session.account)) {
                JsonObject subject = new JsonObject();
                subject.addProperty("PersonId", personId);
                JsonElement items = feeds.get(personId);
                subject.add("FeedItems", items != null ? items.deepCopy() : new JsonArray());
                subjects.add(subject);
            }
            JsonObject answer = new JsonObject();
            answer.add("Subjects", subjects);
            return PortalResponse.json(answer);
        });
        // An item's action (its launch address without the scheme) removes the item whose button it is.
        server.route("POST", PortalServer.API + "_2020/{patient}/PerformFeedItemAction", request -> {
            String action = request.param("Action");
            JsonElement items = section(server).getAsJsonObject("feeds").get(patientId(request));
            if (action == null || items == null) {
                throw new PortalException(400);
            }
            JsonArray feed = items.getAsJsonArray();
            for (int i = 0; i < feed.size(); i++) {
                if (hasAction(feed.get(i).getAsJsonObject(), "epichttp://" + action)) {
                    feed.remove(i);
                    return PortalResponse.json(new JsonObject());
                }
            }
            throw new PortalException(404);
        });
        server.route("POST", PortalServer.API + "_2020/{patient}/RespondToOffer", request -> {
            String offerId = request.param("OfferId");
            JsonArray feed = section(server).getAsJsonObject("feeds").get(patientId(request)).getAsJsonArray();
            JsonObject answer = new JsonObject();
            for (int i = 0; i < feed.size(); i++) {
                JsonObject item = feed.get(i).getAsJsonObject();
                if (item.has("OfferId") && item.get("OfferId").getAsString().equals(offerId)) {
                    boolean active = item.get("OfferStatus").getAsString().equals("1");
                    answer.addProperty("Status", active ? "1" : "3");
                    if (active) {
                        feed.remove(i);
                    }
                    return PortalResponse.json(answer);
                }
            }
            answer.addProperty("Status", "2");
            return PortalResponse.json(answer);
        });
        server.route("POST", PortalServer.API + "_2022/{patient}/AuditExploreMoreView", request -> {
            patientId(request);
            return PortalResponse.json(new JsonObject());
        });
        server.route("POST", PortalServer.API + "_2021/LogHomePageMenuEvent", request -> {
            request.session();
            if (request.param("Action") == null) {
                throw new PortalException(400);
            }
            return PortalResponse.json(new JsonObject());
        });
        server.route("POST", PortalServer.API + "_2020/GetHomePageMenus", request -> {
            PortalData.Session session = request.session();
            JsonObject menus = section(server).getAsJsonObject("menus").getAsJsonObject(session.account.orgId);
            JsonArray personMenus = new JsonArray();
            for (String personId : personIds(session.account)) {
                JsonObject menu = new JsonObject();
                menu.addProperty("PersonId", personId);
                menu.add("Title", menus.get("Title"));
                menu.add("Groups", menus.get("Groups").deepCopy());
                menu.add("QuickLinks", menus.get("QuickLinks").deepCopy());
                personMenus.add(menu);
            }
            JsonObject answer = new JsonObject();
            answer.add("Menus", personMenus);
            answer.add("ApplicationKeys", menus.get("ApplicationKeys").deepCopy());
            return PortalResponse.json(answer);
        });
    }

    private static boolean hasAction(JsonObject item, String launchUri) {
        for (String key : new String[]{"PrimaryAction", "SecondaryAction", "TertiaryAction"}) {
            if (item.has(key) && launchUri.equalsIgnoreCase(item.getAsJsonObject(key).get("LaunchUri").getAsString())) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region To-do

    private static void registerToDo(PortalServer server) {
        String base = PortalServer.API + "_2019/{patient}/ToDo/";
        server.route("POST", base + "GetToDoItems", request -> {
            JsonObject todo = toDo(server, request);
            ZoneId zone = ZoneId.of(todo.getAsJsonObject("TimeZoneSetting").get("TimeZoneId").getAsString());
            JsonArray types = request.json().has("ItemTypes") ? request.json().getAsJsonArray("ItemTypes") : new JsonArray();
            JsonObject answer = new JsonObject();
            answer.addProperty("AllowActions", true);
            answer.add("TimeZoneSetting", todo.get("TimeZoneSetting").deepCopy());
            answer.add("Tasks", asked(types, "1") ? datedTasks(todo.getAsJsonArray("Tasks"), zone) : new JsonArray());
            answer.add("Appointments", asked(types, "2") ? todo.get("Appointments").deepCopy() : new JsonArray());
            answer.add("HealthAdvisories", asked(types, "3") ? todo.get("HealthAdvisories").deepCopy() : new JsonArray());
            answer.add("UpcomingOrders", asked(types, "4") ? todo.get("UpcomingOrders").deepCopy() : new JsonArray());
            return PortalResponse.json(answer);
        });
        server.route("POST", base + "GetPersistentTasks", request -> {
            JsonObject todo = toDo(server, request);
            ZoneId zone = ZoneId.of(todo.getAsJsonObject("TimeZoneSetting").get("TimeZoneId").getAsString());
            JsonArray instances = new JsonArray();
            for (JsonElement task : datedTasks(todo.getAsJsonArray("Questionnaires"), zone)) {
                for (JsonElement instance : task.getAsJsonObject().getAsJsonArray("Instances")) {
                    JsonObject copy = instance.getAsJsonObject();
                    copy.add("Title", task.getAsJsonObject().get("Title"));
                    copy.add("QuestionnaireType", task.getAsJsonObject().get("QuestionnaireType"));
                    instances.add(copy);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("TaskInstances", instances);
            return PortalResponse.json(answer);
        });
        // Marks the occurrence of the task at the instant with the status (1: done).
        server.route("POST", base + "UpdateTaskStatus", request -> {
            JsonObject todo = toDo(server, request);
            ZoneId zone = ZoneId.of(todo.getAsJsonObject("TimeZoneSetting").get("TimeZoneId").getAsString());
            String taskId = request.param("TaskId");
            String instant = request.param("TaskInstant");
            String status = request.param("Status");
            if (taskId == null || instant == null || status == null) {
                throw new PortalException(400);
            }
            for (JsonElement task : todo.getAsJsonArray("Tasks")) {
                if (!task.getAsJsonObject().get("Id").getAsString().equals(taskId)) {
                    continue;
                }
                for (JsonElement occurrence : task.getAsJsonObject().getAsJsonArray("Occurrences")) {
                    if (instantOf(occurrence.getAsJsonObject(), zone).equals(instant)) {
                        occurrence.getAsJsonObject().addProperty("Status", Integer.parseInt(status));
                        return success(true);
                    }
                }
            }
            return success(false);
        });
        server.route("POST", base + "LogTaskInstances", request -> {
            toDo(server, request);
            return success(request.json().has("Instances"));
        });
        server.route("POST", base + "GetToDoChanges", request -> {
            JsonObject answer = new JsonObject();
            answer.add("Changes", toDo(server, request).get("Changes").deepCopy());
            return PortalResponse.json(answer);
        });
        server.route("POST", base + "MarkChangeAsViewed", request -> {
            String changeId = request.param("ChangeId");
            for (JsonElement change : toDo(server, request).getAsJsonArray("Changes")) {
                if (change.getAsJsonObject().get("ChangeId").getAsString().equals(changeId)) {
                    change.getAsJsonObject().addProperty("IsRead", true);
                    return success(true);
                }
            }
            return success(false);
        });
        server.route("POST", base + "GetPersonalizedGroups", request -> {
            JsonObject todo = toDo(server, request);
            JsonObject answer = new JsonObject();
            answer.add("Groups", todo.get("Groups").deepCopy());
            answer.add("TimeZoneSetting", todo.get("TimeZoneSetting").deepCopy());
            return PortalResponse.json(answer);
        });
        // The time is seconds after midnight, GMT; the group's reminder time becomes today at it.
        server.route("POST", base + "UpdateGroupReminderTime", request -> {
            JsonObject todo = toDo(server, request);
            String groupId = request.param("GroupId");
            int seconds;
            try {
                seconds = Integer.parseInt(request.param("Time"));
            } catch (NumberFormatException | NullPointerException e) {
                throw new PortalException(400);
            }
            if (seconds < 0 || seconds >= 24 * 3600) {
                throw new PortalException(400);
            }
            for (JsonElement group : todo.getAsJsonArray("Groups")) {
                if (group.getAsJsonObject().get("Id").getAsString().equals(groupId)) {
                    ZonedDateTime time = LocalDate.now(ZoneOffset.UTC).atTime(LocalTime.ofSecondOfDay(seconds)).atZone(ZoneOffset.UTC);
                    group.getAsJsonObject().addProperty("ReminderTime", INSTANT.format(time));
                    return success(true);
                }
            }
            throw new PortalException(404);
        });
        server.route("POST", base + "UpdateAlertSetting", request -> {
            JsonObject setting = toDo(server, request).getAsJsonObject("TimeZoneSetting");
            setting.addProperty("AlertWhenTimeZoneDiffers", Boolean.parseBoolean(request.param("AlertWhenTimeZoneDiffers")));
            return success(true);
        });
        server.route("POST", base + "UpdateNotificationTimeZone", request -> {
            String zone = request.param("TimeZoneId");
            try {
                ZoneId.of(zone);
            } catch (RuntimeException e) {
                throw new PortalException(400);
            }
            toDo(server, request).getAsJsonObject("TimeZoneSetting").addProperty("TimeZoneId", zone);
            return success(true);
        });
    }

    private static JsonObject toDo(PortalServer server, PortalRequest request) {
        JsonObject todo = record(server, "todo", patientId(request));
        if (todo == null) {
            throw new PortalException(404);
        }
        return todo;
    }

    private static boolean asked(JsonArray types, String type) {
        for (JsonElement element : types) {
            if (element.getAsString().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tasks with their occurrences as instances: an occurrence is "DayOffset" days from today
     * at "Time" (HH:mm) in the zone, sent as a UTC instant.
     */
    private static JsonArray datedTasks(JsonArray tasks, ZoneId zone) {
        JsonArray dated = new JsonArray();
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            JsonObject copy = new JsonObject();
            copy.add("Id", task.get("Id"));
            copy.add("Title", task.get("Title"));
            copy.addProperty("ItemType", 1);
            if (task.has("QuestionnaireType")) {
                copy.add("QuestionnaireType", task.get("QuestionnaireType"));
            }
            JsonArray instances = new JsonArray();
            for (JsonElement occurrence : task.getAsJsonArray("Occurrences")) {
                JsonObject instance = new JsonObject();
                instance.add("TaskId", task.get("Id"));
                instance.addProperty("Instant", instantOf(occurrence.getAsJsonObject(), zone));
                instance.add("Status", occurrence.getAsJsonObject().get("Status"));
                instances.add(instance);
            }
            copy.add("Instances", instances);
            dated.add(copy);
        }
        return dated;
    }

    private static String instantOf(JsonObject occurrence, ZoneId zone) {
        ZonedDateTime time = LocalDate.now(zone).plusDays(occurrence.get("DayOffset").getAsInt())
                .atTime(LocalTime.parse(occurrence.get("Time").getAsString())).atZone(zone);
        return INSTANT.format(time.withZoneSameInstant(ZoneOffset.UTC));
    }

    // endregion

    // region MyChartNow

    private static void registerMyChartNow(PortalServer server) {
        String base = PortalServer.API + "_2017/{patient}/MyChartNow/";
        server.route("POST", base + "GetNowInfo", request -> {
            JsonObject encounter = record(server, "encounters", patientId(request));
            JsonObject answer = new JsonObject();
            if (encounter != null) {
                answer.add("Encounter", encounter.deepCopy());
            }
            return PortalResponse.json(answer);
        });
        server.route("POST", base + "GetBadgeCount", request -> {
            JsonObject encounter = record(server, "encounters", patientId(request));
            String activity = request.param("Activity");
            if (encounter == null || activity == null) {
                throw new PortalException(404);
            }
            for (JsonElement feature : encounter.getAsJsonArray("Features")) {
                if (feature.getAsJsonObject().get("Type").getAsString().equalsIgnoreCase(activity)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("Count", String.valueOf(feature.getAsJsonObject().get("BadgeCount").getAsInt()));
                    return PortalResponse.json(answer);
                }
            }
            throw new PortalException(404);
        });
    }

    // endregion
}
