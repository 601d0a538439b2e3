package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Portal stand-in: the workflow step of an encounter (an emergency or clinic visit in progress),
 * under _2022/{patient}/WorkflowStep/: the current step with its wait, self-registration and
 * buttons (GetCurrentWorkflowStep) and the patient having seen the latest delay message
 * (SetWaitTimeDelaySeen). Over the "workflowStep" section of the data file: each encounter's
 * details by its CSN, with the account it belongs to. Every service needs a signed-in session;
 * the seen flags are kept in the data, so {@link PortalServer#reset} clears them.
 */
public final class WorkflowStepEndpoints implements PortalFeature {
    private static final String BASE = PortalServer.API + "_2022/{patient}/WorkflowStep/";

    private PortalServer server;
    private static WorkflowStepEndpoints current;

    /** The instance the running server uses, for tests that read back what the app sent. */
    public static synchronized WorkflowStepEndpoints current() {
        return current;
    }

    @Override
    public void register(PortalServer server) {
        synchronized (WorkflowStepEndpoints.class) {
            current = this;
        }
        this.server = server;
        server.route("POST", BASE + "GetCurrentWorkflowStep", request -> {
            String account = accountId(request.session());
            JsonObject response = new JsonObject();
            synchronized (this) {
                response.add("Details", encounter(account, request.param("Csn")).deepCopy());
            }
            return PortalResponse.json(response);
        });
        server.route("POST", BASE + "SetWaitTimeDelaySeen", request -> {
            String account = accountId(request.session());
            synchronized (this) {
                JsonObject waitTime = encounter(account, request.param("Csn")).getAsJsonObject("WaitTimeData");
                if (waitTime != null) {
                    waitTime.addProperty("DelayMessageSeen", true);
                }
            }
            JsonObject response = new JsonObject();
            response.addProperty("Success", true);
            return PortalResponse.json(response);
        });
    }

    /** Whether the patient has seen the encounter's latest delay message. */
    public synchronized boolean delayMessageSeen(String csn) {
        JsonObject encounter = record(csn);
        JsonObject waitTime = encounter != null ? encounter.getAsJsonObject("WaitTimeData") : null;
        return waitTime != null && waitTime.has("DelayMessageSeen") && waitTime.get("DelayMessageSeen").getAsBoolean();
    }

    private JsonObject encounter(String account, String csn) {
        JsonObject encounter = record(csn);
        if (encounter == null || !account.equals(encounter.get("Account").getAsString())) {
            throw new PortalException(404);
        }
        return encounter;
    }

    private JsonObject record(String csn) {
        JsonElement record = server.data().section("workflowStep").getAsJsonObject().getAsJsonObject("encounters").get(csn == null ? "" : csn);
        return record != null ? record.getAsJsonObject() : null;
    }

    private static String accountId(PortalData.Session session) {
        return session.account.user.get("AccountID").getAsString();
    }
}
