/*
 * Records in memory what the app reports to the portal core's services, and answers video and link
 * lookups from the data file's coreBase section. Audit entries, feature-use counts (summed per
 * account, metric and target) and video views are kept per account under the instance's lock.
 * register publishes the instance through current(), so tests can read these back with auditTrail,
 * featureUseCount and videoViews. Marking a video handled appends "account/name" to the data's
 * handledVideos list, which later video answers read to set IsVideoCollapsed. A video or link is
 * returned only when its org matches the request's org, ignoring case, and the org field is
 * removed from the answer.
 */
package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Portal stand-in: the portal core's services. The audit trail and feature-use counts
 * (_2019/Utility/logSecureAudit, _2022/Utility/logFeatureUse), the how-to videos
 * (_2020/{patient}/GetVideoLink, LogVideoView, SetVideoHandled) and third-party (extensible)
 * links (_2016/{patient}/Extensibility/GetExtensibleLink, _2023/Extensibility/GetNPPExtensibleLink),
 * over the "coreBase" records of the data file. Every service needs a signed-in session.
 */
public final class CoreBaseEndpoints implements PortalFeature {

    /** One logged event of an account's audit trail. */
    public static final class AuditEntry {
        public final String accountId;
        public final int entryType;

        AuditEntry(String accountId, int entryType) {
            this.accountId = accountId;
            this.entryType = entryType;
        }
    }

    private final List<AuditEntry> auditTrail = new ArrayList<>();
    /** Feature-use counts: account, then metric, then target, to count. */
    private final Map<String, Map<Integer, Map<String, Integer>>> featureUse = new HashMap<>();
    /** Views of each video, by account. */
    private final Map<String, Map<String, Integer>> videoViews = new HashMap<>();

    private static CoreBaseEndpoints current;

    /** The instance the running server uses, for tests that read back what the app sent. */
    public static synchronized CoreBaseEndpoints current() {
        return current;
    }

    @Override
    public void register(PortalServer server) {
        synchronized (CoreBaseEndpoints.class) {
            current = this;
        }
        server.route("POST", PortalServer.API + "_2019/Utility/logSecureAudit", request -> {
            String account = accountId(request.session());
            JsonElement logs = request.json().get("Logs");
            if (logs == null || !logs.isJsonArray()) {
                throw new PortalException(400);
            }
            synchronized (this) {
                for (JsonElement log : logs.getAsJsonArray()) {
                    auditTrail.add(new AuditEntry(account, log.getAsJsonObject().get("EntryType").getAsInt()));
                }
            }
            return PortalResponse.json(new JsonObject());
        });
        server.route("POST", PortalServer.API + "_2022/Utility/logFeatureUse", request -> {
            String account = accountId(request.session());
            JsonObject body = request.json();
            if (!body.has("FeatureTrackingMetric") || !body.has("SummaryLevelsTargetsAndCounts")) {
                throw new PortalException(400);
            }
            int metric = body.get("FeatureTrackingMetric").getAsInt();
            synchronized (this) {
                Map<String, Integer> targets = featureUse.computeIfAbsent(account, a -> new HashMap<>())
                        .computeIfAbsent(metric, m -> new HashMap<>());
                for (JsonElement element : body.getAsJsonArray("SummaryLevelsTargetsAndCounts")) {
                    JsonObject count = element.getAsJsonObject();
                    targets.merge(count.get("Target").getAsString(), count.get("Count").getAsInt(), Integer::sum);
                }
            }
            return PortalResponse.json(new JsonObject());
        });

        server.route("POST", PortalServer.API + "_2020/{patient}/GetVideoLink",
                request -> PortalResponse.json(video(server, request, accountId(request.session()))));
        server.route("POST", PortalServer.API + "_2020/{patient}/LogVideoView", request -> {
            String account = accountId(request.session());
            JsonObject video = video(server, request, account);
            synchronized (this) {
                videoViews.computeIfAbsent(account, a -> new HashMap<>()).merge(request.param("Name"), 1, Integer::sum);
            }
            return PortalResponse.json(video);
        });
        server.route("POST", PortalServer.API + "_2020/{patient}/SetVideoHandled", request -> {
            String account = accountId(request.session());
            synchronized (this) {
                JsonObject base = server.data().section("coreBase").getAsJsonObject();
                if (!base.has("handledVideos")) {
                    base.add("handledVideos", new JsonArray());
                }
                base.getAsJsonArray("handledVideos").add(account + "/" + request.param("Name"));
            }
            return PortalResponse.json(video(server, request, account));
        });

        PortalServer.Handler extensibleLink = request -> {
            request.session();
            JsonObject links = server.data().section("coreBase").getAsJsonObject().getAsJsonObject("extensibleLinks");
            String fdiId = request.param("fdiID");
            JsonElement link = fdiId == null ? null : links.get(fdiId);
            if (link == null || !link.getAsJsonObject().get("org").getAsString().equalsIgnoreCase(request.orgId())) {
                throw new PortalException(404);
            }
            JsonObject answer = link.getAsJsonObject().deepCopy();
            answer.remove("org");
            return PortalResponse.json(answer);
        };
        server.route("POST", PortalServer.API + "_2016/{patient}/Extensibility/GetExtensibleLink", extensibleLink);
        server.route("POST", PortalServer.API + "_2023/Extensibility/GetNPPExtensibleLink", extensibleLink);
    }

    /** The account's audit trail, oldest first. */
    public synchronized List<AuditEntry> auditTrail(String accountId) {
        List<AuditEntry> entries = new ArrayList<>();
        for (AuditEntry entry : auditTrail) {
            if (entry.accountId.equals(accountId)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /** How often the account used the feature for the target (a patient or the user). */
    public synchronized int featureUseCount(String accountId, int metric, String target) {
        return featureUse.getOrDefault(accountId, new HashMap<>()).getOrDefault(metric, new HashMap<>()).getOrDefault(target, 0);
    }

    public synchronized int videoViews(String accountId, String videoName) {
        return videoViews.getOrDefault(accountId, new HashMap<>()).getOrDefault(videoName, 0);
    }

    private JsonObject video(PortalServer server, PortalRequest request, String account) {
        String name = request.param("Name");
        JsonObject videos = server.data().section("coreBase").getAsJsonObject().getAsJsonObject("videos");
        JsonElement video = name == null ? null : videos.get(name);
        if (video == null || !video.getAsJsonObject().get("org").getAsString().equalsIgnoreCase(request.orgId())) {
            throw new PortalException(404);
        }
        JsonObject answer = video.getAsJsonObject().deepCopy();
        answer.remove("org");
        answer.addProperty("VideoName", name);
        synchronized (this) {
            JsonArray handled = server.data().section("coreBase").getAsJsonObject().getAsJsonArray("handledVideos");
            answer.addProperty("IsVideoCollapsed", handled != null && handled.contains(new JsonPrimitive(account + "/" + name)));
        }
        return answer;
    }

    private static String accountId(PortalData.Session session) {
        return session.account.user.get("AccountID").getAsString();
    }
}
