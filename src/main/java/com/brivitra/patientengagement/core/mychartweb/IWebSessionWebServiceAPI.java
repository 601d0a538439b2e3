package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * API for WebSession WebService
 */
interface IWebSessionWebServiceAPI {

    /**
     * Makes a WebService call to retrieve a login token
     * @param patientContext The context of the patient to be logged in as
     * @param appType The title of the application the user will be launching
     * @param parameters The list of parameters to be encoded and passed including to this web service in the url
     * @param ceLocationId The location id to be passed in the url
     * @param fallbackCeLocationId The fallback location id to be passed in the url
     * @param isSSOPost True if we expect an sso post response type
     * @param challenge The challenge string for the SSO service
     * @param isHybridLanding True if we are jumping to the Android Hybrid Landing; false if we are jumping to a non-hybrid viewer
     * @return a web service response proxy for the login web service
     */
    IWebService<GetLoginTokenResponse> getLoginTokenForPatient(@NonNull PatientContext patientContext,
                                                               @Nullable String appType,
                                                               @Nullable List<Parameter> parameters,
                                                               @Nullable String ceLocationId,
                                                               @Nullable String fallbackCeLocationId,
                                                               boolean isSSOPost, String challenge, Boolean isHybridLanding);

    /**
     * Makes a WebService call to retrieve a login token
     * @param userContext The context of the user to be logged in
     * @param appType The title of the application the user will be launching
     * @param parameters The list of parameters to be encoded and passed including to this web service in the url
     * @param ceLocationId The location id to be passed in the url
     * @param fallbackCeLocationId The fallback location id to be passed in the url
     * @param isSSOPost True if we expect an sso post response type
     * @param challenge The challenge string for the SSO service
     * @param isHybridLanding True if we are jumping to the Android Hybrid Landing; false if we are jumping to a non-hybrid viewer
     * @return a web service response proxy for the login web service
     */
    IWebService<GetLoginTokenResponse> getLoginTokenForNPP(@NonNull UserContext userContext,
                                                           @Nullable String appType,
                                                           @Nullable List<Parameter> parameters,
                                                           @Nullable String ceLocationId,
                                                           @Nullable String fallbackCeLocationId,
                                                           boolean isSSOPost, String challenge, Boolean isHybridLanding);

    /**
     * Makes a WebService call to retrieve a login token
     * @param encounterContext The context of the user to be logged in
     * @param appType The title of the application the user will be launching
     * @param parameters The list of parameters to be encoded and passed including to this web service in the url
     * @param ceLocationId The location id to be passed in the url
     * @param fallbackCeLocationId The fallback location id to be passed in the url
     * @param isSSOPost True if we expect an sso post response type
     * @param challenge The challenge string for the SSO service
     * @param isHybridLanding True if we are jumping to the Android Hybrid Landing; false if we are jumping to a non-hybrid viewer
     * @return a web service response proxy for the login web service
     */
    IWebService<GetLoginTokenResponse> getLoginTokenForEncounter(@NonNull EncounterContext encounterContext,
                                                                 @Nullable String appType,
                                                                 @Nullable List<Parameter> parameters,
                                                                 @Nullable String ceLocationId,
                                                                 @Nullable String fallbackCeLocationId,
                                                                 boolean isSSOPost, String challenge, Boolean isHybridLanding);

    /**
     * Makes a WebService call to request the /SSO/Request endpoint for the PatientContext
     * @param patientContext The PatientContext for the request
     * @param actionCommand The name of the action to navigate to
     * @param actionCommandParams Any additional action commands to append to the request URL
     * @param additionalParameterName The name for an additional param to attach to the request url
     * @param additionalParameterValue Additional parameters to attach to the request url
     * @return A web service response with the single redirect URL response from MyChart
     */
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForPatient(@NonNull PatientContext patientContext,
                                                                   @NonNull String actionCommand,
                                                                   @NonNull String actionCommandParams,
                                                                   @Nullable String additionalParameterName,
                                                                   @Nullable List<Parameter> additionalParameterValue);

    /**
     * Makes a WebService call to request the /SSO/Request endpoint for the userContext
     * @param userContext The UserContext for the request
     * @param actionCommand The name of the action to navigate to
     * @param actionCommandParams Any additional action commands to append to the request URL
     * @param additionalParameterName The name for an additional param to attach to the request url
     * @param additionalParameterValue Additional parameters to attach to the request url
     * @return A web service response with the single redirect URL response from MyChart
     */
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForUser(@NonNull UserContext userContext,
                                                                @NonNull String actionCommand,
                                                                @NonNull String actionCommandParams,
                                                                @Nullable String additionalParameterName,
                                                                @Nullable List<Parameter> additionalParameterValue);

    /**
     * Makes a WebService call to request the /SSO/Request endpoint for the encounterContext
     * @param encounterContext The EncounterContext for the request
     * @param actionCommand The name of the action to navigate to
     * @param actionCommandParams Any additional action commands to append to the request URL
     * @param additionalParameterName The name for an additional param to attach to the request url
     * @param additionalParameterValue Additional parameters to attach to the request url
     * @return A web service response with the single redirect URL response from MyChart
     */
    IWebService<GetMyChartUrlResponse> requestMyChartUrlForEncounter(@NonNull EncounterContext encounterContext,
                                                                     @NonNull String actionCommand,
                                                                     @NonNull String actionCommandParams,
                                                                     @Nullable String additionalParameterName,
                                                                     @Nullable List<Parameter> additionalParameterValue);

    /**
     * Makes a WebService call to request the /SSO/Request endpoint for the EncounterContext
     * @param encounterContext The EncounterContext for the request
     * @param actionCommand The name of the action to navigate to
     * @param actionCommandParams Any additional action commands to append to the request URL
     * @param additionalParameterName The name for an additional param to attach to the request url
     * @param additionalParameterValue Additional parameters to attach to the request url
     * @return A web service response with the single redirect URL response from MyChart
     */
    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForEncounter(@NonNull EncounterContext encounterContext,
                                                                           @NonNull String actionCommand,
                                                                           @NonNull String actionCommandParams,
                                                                           @Nullable String additionalParameterName,
                                                                           @Nullable List<Parameter> additionalParameterValue);

    /**
     * Makes a WebService call to request the /SSO/Request endpoint for the patientContext
     * @param patientContext The patientContext for the request
     * @param actionCommand The name of the action to navigate to
     * @param actionCommandParams Any additional action commands to append to the request URL
     * @param additionalParameterName The name for an additional param to attach to the request url
     * @param additionalParameterValue Additional parameters to attach to the request url
     * @return A web service response with the single redirect URL response from MyChart
     */
    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForPatient(@NonNull PatientContext patientContext,
                                                                         @NonNull String actionCommand,
                                                                         @NonNull String actionCommandParams,
                                                                         @Nullable String additionalParameterName,
                                                                         @Nullable List<Parameter> additionalParameterValue);

    /**
     * Makes a WebService call to request the /SSO/Request endpoint for the userContext
     * @param userContext The userContext for the request
     * @param actionCommand The name of the action to navigate to
     * @param actionCommandParams Any additional action commands to append to the request URL
     * @param additionalParameterName The name for an additional param to attach to the request url
     * @param additionalParameterValue Additional parameters to attach to the request url
     * @return A web service response with the single redirect URL response from MyChart
     */
    IWebService<GetMyChartUrlResponse> legacyRequestMyChartUrlForUser(@NonNull UserContext userContext,
                                                                      @NonNull String actionCommand,
                                                                      @NonNull String actionCommandParams,
                                                                      @Nullable String additionalParameterName,
                                                                      @Nullable List<Parameter> additionalParameterValue);


}
