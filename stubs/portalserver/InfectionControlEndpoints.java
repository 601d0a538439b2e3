package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Portal stand-in: the infection-control (COVID status) services under
 * _2021/{patient}/InfectionControl/: the patient's status (GetCovidStatus), the vaccine-record PDF,
 * which the server makes over a few requests (GetCovidPdf), the immunization registry query, which
 * runs over a poll and then adds the vaccines the registry holds to the chart, or shares the
 * patient's record with the registry (QueryImmunizationRegistry), and the same for vaccines given
 * at linked organizations (QueryAndSyncExternalCovidVaccines). Over the "infectionControl" section of the data file:
 * "statuses" (each account's status record), "registry" (the vaccines the registry holds for an
 * account), "linkedVaccines" (those of linked organizations) and "pdfPolls" (requests before the PDF
 * is ready). Every service needs a signed-in session; the status's changes stay in memory.
 */
public final class InfectionControlEndpoints implements PortalFeature {
    private static final String BASE = PortalServer.API + "_2021/{patient}/InfectionControl/";

    /** Each account's status as it stands now (the data file's record, then what changed). */
    private final Map<String, JsonObject> statuses = new HashMap<>();
    /** Requests made so far for each account's PDF. */
    private final Map<String, Integer> pdfRequests = new HashMap<>();
    /** Polls of each account's running registry query or sync, by service. */
    private final Map<String, Integer> polls = new HashMap<>();
    /** Times each account shared its record (the "upload" of the query services). */
    private final Map<String, Integer> uploads = new HashMap<>();

    private static InfectionControlEndpoints current;

    /** The instance the running server uses, for tests that read back what the app sent. */
    public static synchronized InfectionControlEndpoints current() {
        return current;
    }

    /** How often the account asked for its vaccine-record PDF. */
    public synchronized int pdfRequests(String accountId) {
        return pdfRequests.getOrDefault(accountId, 0);
    }

    @Override
    public void register(PortalServer server) {
        synchronized (InfectionControlEndpoints.class) {
            current = this;
        }
        server.route("POST", BASE + "GetCovidStatus", request -> {
            String account = accountId(request.session());
            synchronized (this) {
                return PortalResponse.json(status(server, account).deepCopy());
            }
        });
        server.route("POST", BASE + "GetCovidPdf", request -> {
            String account = accountId(request.session());
            JsonObject pdfInfo = new JsonObject();
            synchronized (this) {
                int needed = section(server).get("pdfPolls").getAsInt();
                int made = pdfRequests.merge(account, 1, Integer::sum);
                if (made > needed) {
                    pdfInfo.addProperty("Status", "DocumentGenerated");
                    pdfInfo.addProperty("DcsId", "COVID-RECORD-" + account);
                } else {
                    pdfInfo.addProperty("Status", "GeneratingDocument");
                }
            }
            JsonObject response = new JsonObject();
            response.add("PdfInfo", pdfInfo);
            return PortalResponse.json(response);
        });
        server.route("POST", BASE + "QueryImmunizationRegistry", request -> {
            String account = accountId(request.session());
            boolean upload = Boolean.parseBoolean(request.param("Upload"));
            JsonObject response = new JsonObject();
            synchronized (this) {
                JsonObject status = status(server, account);
                JsonObject queryInfo = status.getAsJsonObject("QueryInfo");
                if (queryInfo == null || !queryInfo.get("IsEnabled").getAsBoolean()) {
                    throw new PortalException(403);
                }
                if (upload) {
                    uploads.merge(account, 1, Integer::sum);
                } else {
                    queryInfo.addProperty("Status", poll("registry:" + account, status, found(server, "registry", account, status)));
                }
                response.add("QueryInfo", queryInfo.deepCopy());
            }
            return PortalResponse.json(response);
        });
        server.route("POST", BASE + "QueryAndSyncExternalCovidVaccines", request -> {
            String account = accountId(request.session());
            boolean upload = Boolean.parseBoolean(request.param("Upload"));
            JsonObject response = new JsonObject();
            synchronized (this) {
                JsonObject status = status(server, account);
                JsonObject syncInfo = status.getAsJsonObject("QueryAndSyncInfo");
                if (syncInfo == null || !syncInfo.get("IsEnabled").getAsBoolean()) {
                    throw new PortalException(403);
                }
                if (upload) {
                    uploads.merge(account, 1, Integer::sum);
                } else {
                    JsonArray found = found(server, "linkedVaccines", account, status);
                    syncInfo.add("ExternalVaccines", found.deepCopy());
                    syncInfo.addProperty("Status", poll("sync:" + account, status, found));
                }
                response.add("QueryAndSyncInfo", syncInfo.deepCopy());
            }
            return PortalResponse.json(response);
        });
    }

    /**
     * A query runs for one poll; then the vaccines it found that the chart lacks are added to the
     * chart, and it reports whether there were any.
     */
    private String poll(String key, JsonObject status, JsonArray found) {
        int count = polls.merge(key, 1, Integer::sum);
        if (count == 1) {
            return "InProgress";
        }
        polls.remove(key);
        addToChart(status, found);
        return found.size() > 0 ? "CompleteNewData" : "CompleteNoData";
    }

    /** How often the account shared its record with the registry or its linked organizations. */
    public synchronized int uploads(String accountId) {
        return uploads.getOrDefault(accountId, 0);
    }

    /** The vaccines of the given source for the account that its chart does not hold yet. */
    private static JsonArray found(PortalServer server, String source, String account, JsonObject status) {
        JsonArray result = new JsonArray();
        JsonObject sourceRecords = section(server).getAsJsonObject(source);
        JsonElement vaccines = sourceRecords != null ? sourceRecords.get(account) : null;
        if (vaccines == null) {
            return result;
        }
        JsonArray chart = status.has("AdministeredVaccines") ? status.getAsJsonArray("AdministeredVaccines") : new JsonArray();
        for (JsonElement vaccine : vaccines.getAsJsonArray()) {
            if (!chart.contains(vaccine)) {
                result.add(vaccine.deepCopy());
            }
        }
        return result;
    }

    private static void addToChart(JsonObject status, JsonArray vaccines) {
        if (!status.has("AdministeredVaccines")) {
            status.add("AdministeredVaccines", new JsonArray());
        }
        status.getAsJsonArray("AdministeredVaccines").addAll(vaccines);
        if (vaccines.size() > 0 && "NotStarted".equals(status.get("VaccinationStatus").getAsString())) {
            status.addProperty("VaccinationStatus", "InProgress");
        }
    }

    private JsonObject status(PortalServer server, String account) {
        return statuses.computeIfAbsent(account, a -> {
            JsonElement record = section(server).getAsJsonObject("statuses").get(a);
            if (record == null) {
                throw new PortalException(404);
            }
            return record.getAsJsonObject().deepCopy();
        });
    }

    private static JsonObject section(PortalServer server) {
        return server.data().section("infectionControl").getAsJsonObject();
    }

    private static String accountId(PortalData.Session session) {
        return session.account.user.get("AccountID").getAsString();
    }
}
