/*
 * Resolves an Epic department ID from a launch token with three HTTP calls run as one FutureTask
 * on the shared network executor. The first reads the FHIR server's metadata to find its authorize
 * and token endpoints. The second exchanges the launch token for an authorization code. The third
 * trades that code for a token response whose department ID is returned. The caller blocks until
 * the chain finishes, and every failure is logged and yields null.
 */
package com.melvolor.sdk.api;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.models.FHIRAuthorizationResponse;
import com.melvolor.sdk.internal.models.FHIRMetaDataResponse;
import com.melvolor.sdk.internal.models.FHIRPatientContextResponse;
import com.melvolor.sdk.internal.utils.Log;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class EpicModule {
    protected HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    /**
     * Per-call OkHttp timeouts, applied in seconds by the client builder; writes get longer than
     * connects and reads.
     */
    private static final long CONNECT_TIMEOUT = 60;
    private static final long READ_TIMEOUT = 60;
    private static final long WRITE_TIMEOUT = 100;
    private static final String TAG = "EpicModule";

    /**
     * Returns null if the metadata lacks either endpoint, a call returns a status other than 200,
     * an exception occurs, or the thread is interrupted.
     */
    public static String getEpicDepartmentIdFromPatientContext(String iss, String launchToken){
        // Locals captured by the lambda must be effectively final, so the worker hands its result
        // back through this holder, which is set only after all three calls succeed.
        AtomicReference<String> epicDepartmentId = new AtomicReference<>();
        FutureTask<Void> futureTask = new FutureTask<>(() -> {
            String epicClientId;
            String epicRedirectURI;
            // The client ID and redirect URI chosen here are reused in both later calls, since the
            // token request must repeat the redirect URI of the authorization request.
            if(CApplication.config().isSandboxMode()) {
                epicClientId = "YOUR_EPIC_SANDBOX_CLIENT_ID";
                epicRedirectURI = "https://staging.example/epic_auth";
            } else {
                epicClientId = "YOUR_EPIC_CLIENT_ID";
                epicRedirectURI = "https://app.example/epic_auth";
            }

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();

            Request metadataRequest = new Request.Builder()
                    .url(iss + "/metadata")
                    .addHeader("Accept", "application/fhir+json")
                    .addHeader("Epic-Client-ID", epicClientId)
                    .build();

            Call call = client.newCall(metadataRequest);

            Response response;
            try {
                response = call.execute();

                FHIRMetaDataResponse fhirMetaDataResponse = new Gson().fromJson(response.body().string(), FHIRMetaDataResponse.class);
                // Only the first rest entry and its first security extension are read; an empty
                // list or a missing field throws an unchecked exception, which reaches get() below
                // as an ExecutionException.
                FHIRMetaDataResponse.Rest.Security.Extension extension = fhirMetaDataResponse.rest.get(0).security.extension.get(0);
                List<FHIRMetaDataResponse.Rest.Security.Extension.InnerExtension> innerExtensions = extension.innerExtension;

                String authorizationUrl = null;
                String tokenUrl = null;
                // Scans for the two endpoint URLs; if an entry repeats, the later value wins.
                for(FHIRMetaDataResponse.Rest.Security.Extension.InnerExtension innerExtension: innerExtensions) {
                    if(innerExtension.url.equals("authorize")) {
                        authorizationUrl = innerExtension.valueUri;
                    }
                    if(innerExtension.url.equals("token")) {
                        tokenUrl = innerExtension.valueUri;
                    }
                }

                if(authorizationUrl == null || tokenUrl == null) {
                    Log.e(TAG, "FHIR URLS not found");
                    // Ends only the Runnable, leaving the holder null so the method returns null.
                    return;
                }

                // Asks for a code with the launch scope, passing the launch token and the FHIR
                // base URL as the audience.
                final RequestBody requestBody = new FormBody.Builder()
                        .add("response_type", "code")
                        .add("client_id", epicClientId)
                        .add("redirect_uri",epicRedirectURI)
                        .add("scope", "launch")
                        .add("launch",launchToken)
                        .add("aud", iss).build();

                Request authorizationRequest = new Request.Builder().url(authorizationUrl)
                        .post(requestBody).build();

                try (Response authorizationResponse = client.newCall(authorizationRequest).execute()) {
                    // A status other than 200 becomes an IOException, caught below and logged;
                    // try-with-resources closes the response either way.
                    if (authorizationResponse.code() != 200) throw new IOException("Unexpected code from authorization " + authorizationResponse);
                    FHIRAuthorizationResponse fhirAuthorizationResponse = new Gson().fromJson(authorizationResponse.body().string(), FHIRAuthorizationResponse.class);

                    final RequestBody accessTokenRequestBody = new FormBody.Builder()
                            .add("grant_type", "authorization_code")
                            .add("client_id", epicClientId)
                            .add("code", fhirAuthorizationResponse.code)
                            .add("redirect_uri",epicRedirectURI).build();

                    Request accessTokenRequest = new Request.Builder().url(tokenUrl)
                            .post(accessTokenRequestBody).build();

                    try (Response accessTokenResponse = client.newCall(accessTokenRequest).execute()) {
                        if (accessTokenResponse.code() != 200) {
                            throw new IOException("Unexpected code from token " + accessTokenResponse.code());
                        }

                        FHIRPatientContextResponse fhirPatientContextResponse = new Gson().fromJson(accessTokenResponse.body().string(), FHIRPatientContextResponse.class);
                        String epicDepartmentIdString = fhirPatientContextResponse.epicDepartmentId;
                        epicDepartmentId.set(epicDepartmentIdString);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Error getting Epic Department ID: " + e.getMessage());
            }
        }, null);

        try {
            // get() blocks this thread until the task ends, with no overall deadline beyond each
            // call's own timeouts.
            NetworkModule.NETWORK_EXECUTOR.submit(futureTask);
            futureTask.get();

            return epicDepartmentId.get();
        } catch (InterruptedException | ExecutionException e) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so callers can still see it.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            Log.e(TAG, "Error in running Epic network request: " + e.getMessage());
        }

        return null;
    }
}
