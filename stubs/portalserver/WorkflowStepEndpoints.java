package portalserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Portal stand-in: the workflow step of an encounter (an emergency or clinic visit in progress),
 * under _2022/{patient}/WorkflowStep/: the current step with its wait, self-registration and
 * buttons (GetCurrentWorkflowStep) and the patient having seen the latest delay message
 * (SetWaitTimeDelaySeen). Over the "workflowStep" section of the data file: each encounter's
 * details by its CSN, with the account it belongs to. Every service needs a signed-in session;
 * a step the test moves on with {@link #setCurrentStep} and the seen flags stay in memory.
 */
public final class WorkflowStepEndpoints implements PortalFeature {
    private static final String BASE = PortalServer.API + "_2022/{patient}/WorkflowStep/";

    private final Map<String, JsonObject> details = new HashMap<>();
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
        server.route("POST", BASE + "GetCurrentWorkflowStep", request -> {
            String account = accountId(request.session());
            JsonObject response = new JsonObject();
            synchronized (this) {
                response.add("Details", encounter(server, account, request.param("Csn")).deepCopy());
            }
            return PortalResponse.json(response);
        });
        server.route("POST", BASE + "SetWaitTimeDelaySeen", request -> {
            String account = accountId(request.session());
            synchronized (this) {
                JsonObject waitTime = encounter(server, account, request.param("Csn")).getAsJsonObject("WaitTimeData");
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
        JsonObject encounter = details.get(csn);
        JsonObject waitTime = encounter != null ? encounter.getAsJsonObject("WaitTimeData") : null;
        return waitTime != null && waitTime.has("DelayMessageSeen") && waitTime.get("DelayMessageSeen").getAsBoolean();
    }

    private JsonObject encounter(PortalServer server, String account, String csn) {
        JsonObject encounter = details.computeIfAbsent(csn == null ? "" : csn, c -> {
            JsonElement record = server.data().section("workflowStep").getAsJsonObject().getAsJsonObject("encounters").get(c);
            return record != null ? record.getAsJsonObject().deepCopy() : null;
        });
        if (encounter == null || !account.equals(encounter.get("Account").getAsString())) {
            throw new PortalException(404);
        }
        return encounter;
    }

    private static String accountId(PortalData.Session session) {
        return session.account.user.get("AccountID").getAsString();
    }
}
