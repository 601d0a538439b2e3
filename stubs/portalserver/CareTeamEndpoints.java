package portalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Portal stand-in: the treatment team of an encounter, under {_2019,_2018}/{patient}/CareTeam/: the
 * encounter's providers, each with its bio (GetEncounterSpecificProviders) and one provider's bio
 * (GetEncounterSpecificProviderBio; older servers answer it under _2018 without the languages),
 * the patient's care team, each provider with its role, whether the patient may hide it and whether
 * the patient hid it (GetCareTeam),
 * and the patient's hiding of a provider from the care team (UpdateProviderCareTeamStatus).
 * Over the "careTeam" section of the data file: the providers, each encounter's team by its CSN
 * with the account it belongs to, and each account's care team ("patients": provider ID to its
 * status, changed in memory). Every service needs a signed-in session.
 */
public final class CareTeamEndpoints implements PortalFeature {
    private static final String[] BIO = {"ProviderID", "Name", "PhotoURL", "HasPhotoOnBlob", "Role", "About", "Specialties", "Languages"};

    @Override
    public void register(PortalServer server) {
        server.route("POST", PortalServer.API + "_2019/{patient}/CareTeam/GetEncounterSpecificProviders", request -> {
            JsonArray providers = new JsonArray();
            for (JsonElement id : team(server, request)) {
                providers.add(provider(server, id.getAsString()));
            }
            JsonObject response = new JsonObject();
            response.add("Providers", providers);
            return PortalResponse.json(response);
        });
        server.route("POST", PortalServer.API + "_2019/{patient}/CareTeam/GetCareTeam", request -> {
            JsonArray providers = new JsonArray();
            JsonElement careTeam = careTeam(server).getAsJsonObject("patients").get(request.session().account.user.get("AccountID").getAsString());
            for (String id : careTeam == null ? java.util.Set.<String>of() : careTeam.getAsJsonObject().keySet()) {
                JsonObject relationship = new JsonObject();
                relationship.add("Name", provider(server, id).get("Role"));
                JsonObject role = new JsonObject();
                role.add("Relationship", relationship);
                JsonObject provider = new JsonObject();
                provider.addProperty("ProviderID", id);
                provider.add("Name", provider(server, id).get("Name"));
                provider.add("ProviderRoles", new JsonArray());
                provider.getAsJsonArray("ProviderRoles").add(role);
                provider.add("CanHideProvider", provider(server, id).get("CanHideProvider"));
                provider.addProperty("ProviderCareTeamStatus", careTeam.getAsJsonObject().get(id).getAsString());
                providers.add(provider);
            }
            JsonObject response = new JsonObject();
            response.add("Providers", providers);
            return PortalResponse.json(response);
        });
        server.route("POST", PortalServer.API + "_2019/{patient}/CareTeam/UpdateProviderCareTeamStatus",
                request -> PortalResponse.json(updateStatus(server, request)));
        for (String version : new String[]{"_2019", "_2018"}) {
            server.route("POST", PortalServer.API + version + "/{patient}/CareTeam/GetEncounterSpecificProviderBio", request -> {
                String id = request.param("ProviderID");
                if (id == null || !team(server, request).contains(new JsonPrimitive(id))) {
                    throw new PortalException(404);
                }
                JsonObject provider = provider(server, id);
                JsonObject bio = new JsonObject();
                for (String field : BIO) {
                    if (provider.has(field) && !(version.equals("_2018") && field.equals("Languages"))) {
                        bio.add(field, provider.get(field));
                    }
                }
                JsonObject response = new JsonObject();
                response.add("ProviderBio", bio);
                return PortalResponse.json(response);
            });
        }
    }

    /**
     * Sets the status of a provider on the signed-in account's care team (the "patients" list of
     * the section): NoStatus (0) or Hidden (1).
     */
    private static JsonObject updateStatus(PortalServer server, PortalRequest request) {
        String account = request.session().account.user.get("AccountID").getAsString();
        JsonElement careTeam = careTeam(server).getAsJsonObject("patients").get(account);
        String id = request.param("ProviderID");
        String status = request.param("Status");
        if (careTeam == null || id == null || !careTeam.getAsJsonObject().has(id)) {
            throw new PortalException(404);
        }
        if (status == null || !status.matches("[01]")) {
            throw new PortalException(400);
        }
        careTeam.getAsJsonObject().addProperty(id, Integer.parseInt(status));
        return new JsonObject();
    }

    /** The provider IDs on the team of the encounter the request names, which must be the signed-in account's. */
    private static JsonArray team(PortalServer server, PortalRequest request) {
        String account = request.session().account.user.get("AccountID").getAsString();
        String csn = request.param("Csn");
        JsonElement encounter = csn == null ? null : careTeam(server).getAsJsonObject("encounters").get(csn);
        if (encounter == null || !account.equals(encounter.getAsJsonObject().get("Account").getAsString())) {
            throw new PortalException(404);
        }
        return encounter.getAsJsonObject().getAsJsonArray("Providers");
    }

    private static JsonObject provider(PortalServer server, String id) {
        JsonObject provider = careTeam(server).getAsJsonObject("providers").getAsJsonObject(id).deepCopy();
        provider.addProperty("ProviderID", id);
        return provider;
    }

    private static JsonObject careTeam(PortalServer server) {
        return server.data().section("careTeam").getAsJsonObject();
    }
}
