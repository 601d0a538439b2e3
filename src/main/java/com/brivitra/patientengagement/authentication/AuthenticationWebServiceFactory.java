/*
 * Assembles configured JSON web service objects for the authentication endpoints without running
 * them. Every public builder goes through the private create method, which joins the root URL, an
 * endpoint-specific year suffix and a path, picks the authorization scheme from the application
 * component, and adds the user's headers. The builder then adds its query parameters or post body,
 * and the caller runs the returned service. Passkey creation is the exception: it is wrapped in
 * PasskeyCreationService so its answer becomes a creation result. The only shared state is the
 * lazily created singleton.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest;
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.ExemptUserFromSecondaryValidationResponse;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RemoveRestrictedAccessTokensResponse;
import com.brivitra.patientengagement.authentication.models.SubmitTwoFactorWorkflowResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Builds the web services of the authentication component (two-factor codes, restricted-access
 * tokens, passkeys). Each call returns a new service, ready to run, on the user's web service root
 * with the user's ticket, locale and device; a null context uses the shared root and no ticket.
 */
public class AuthenticationWebServiceFactory {

    /**
     * Holds the single factory; the factory has no other fields, so one instance can serve every
     * caller.
     */
    @Nullable
    private static AuthenticationWebServiceFactory _instance = null;

    /**
     * Creates the instance on first use and returns that same one on every later call.
     */
    @NonNull
    public static AuthenticationWebServiceFactory getInstance() {
        if (_instance == null) {
            _instance = new AuthenticationWebServiceFactory();
        }
        return _instance;
    }

    /**
     * The service for one endpoint: the root URL plus the year suffix and path, the user's
     * headers, and JSON in and out.
     */
    @NonNull
    private <T> WebService<T> create(@Nullable UserContext context, @NonNull String yearSuffix, @NonNull String path, @NonNull Class<T> responseClass) {
        WebService<T> webService = new WebService<>(true);

        // A user-specific root is preferred; the shared root is used when there is no user or the
        // user's root is null or blank.
        String rootUrl = null;
        if (context != null && context.getUser() != null) {
            rootUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(rootUrl)) {
            rootUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // The root and suffix are joined with no separator, and the path is added after a slash
        // without being escaped again, so a root R with suffix _2022 and path
        // twoFactor/deliverCode gives R_2022/twoFactor/deliverCode. The builder has no scheme or
        // authority, so the built string is that path alone and a full root URL passes through
        // intact.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(rootUrl + yearSuffix);
        uriBuilder.appendEncodedPath(path);
        webService.setUrl(uriBuilder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

        // The legacy ticket goes with the "MyChart " prefix; any other prefix sends the OAuth2 token.
        TokenType ticketType = TokenType.MyChartLegacyTicket;
        // The legacy prefix and ticket stay in force when no application component is registered.
        String authorizationPrefix = "MyChart ";
        IApplicationComponentAPI appComp = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComp != null) {
            authorizationPrefix = appComp.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
            // The comparison is exact, trailing space included, so any prefix string other than
            // this one selects the OAuth2 token.
            if (!authorizationPrefix.equals("MyChart ")) {
                ticketType = TokenType.OAuth2;
            }
        }
        // User headers are added only when the context has a user. The authorization value is the
        // prefix followed directly by the token of the chosen type, so any separator must be part
        // of the prefix.
        if (context != null && context.getUser() != null) {
            webService.setAuthorization(authorizationPrefix + context.getUser().getToken(ticketType));
            webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            // The cookie header is skipped when the affinity cookie is null or blank.
            if (!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
            }
        }
        // This is checked apart from the user, so a context with an organization but no user still
        // sends the website name header.
        if (context != null && context.getOrganization() != null) {
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
        }

        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response processor gets the class to parse the JSON into, and the context as well.
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, context));
        return webService;
    }

    /**
     * @param includeContactInformation whether the full email address and phone number are wanted,
     *                                  which only a signed-in user gets
     */
    @NonNull
    public IWebService<TwoFactorInformation> getTwoFactorInformation(@Nullable UserContext userContext, boolean includeContactInformation, @NonNull TwoFactorWorkflow workflow) {
        // Enum parameters are sent by constant name, so workflow OPT_IN goes as the string OPT_IN;
        // renaming a TwoFactorWorkflow constant changes what the server receives.
        WebService<TwoFactorInformation> webService = create(userContext, "_2022", "twoFactor/getInformation", TwoFactorInformation.class);
        webService.addParameter("IncludeContactInformation", includeContactInformation);
        webService.addParameter("Workflow", workflow.name());
        return webService;
    }

    @NonNull
    public IWebService<TwoFactorInformation> createTwoFactorInformationService(@Nullable UserContext userContext, boolean includeContactInformation, @NonNull TwoFactorWorkflow workflow) {
        // Builds exactly the service that getTwoFactorInformation builds, with the same arguments.
        return getTwoFactorInformation(userContext, includeContactInformation, workflow);
    }

    /** Sends a code for the current session, for a workflow run after login. */
    @NonNull
    public IWebService<DeliverTwoFactorCodeResponse> deliverTwoFactorCodeForSession(@Nullable UserContext userContext, @NonNull TwoFactorDeliveryMethod deliveryMethod, @Nullable String applicationId, boolean isResend, @NonNull TwoFactorWorkflow workflow) {
        // Unlike the device variant, this one sends the workflow and no device identifier.
        WebService<DeliverTwoFactorCodeResponse> webService = create(userContext, "_2022", "twoFactor/deliverCode", DeliverTwoFactorCodeResponse.class);
        webService.addParameter("DeliveryMethod", deliveryMethod.name());
        webService.addParameter("ApplicationId", applicationId);
        webService.addParameter("IsResend", isResend);
        webService.addParameter("Workflow", workflow.name());
        return webService;
    }

    /** Sends a code during login, for this device. */
    @NonNull
    public IWebService<DeliverTwoFactorCodeResponse> deliverTwoFactorCodeForDevice(@Nullable UserContext userContext, @NonNull TwoFactorDeliveryMethod deliveryMethod, @Nullable String applicationId, @Nullable String deviceIdentifier, boolean isResend) {
        // Sends a device identifier instead of a workflow; nullable values are handed to
        // addParameter as given.
        WebService<DeliverTwoFactorCodeResponse> webService = create(userContext, "_2022", "twoFactor/deliverCodeForDevice", DeliverTwoFactorCodeResponse.class);
        webService.addParameter("DeliveryMethod", deliveryMethod.name());
        webService.addParameter("ApplicationId", applicationId);
        webService.addParameter("DeviceIdentifier", deviceIdentifier);
        webService.addParameter("IsResend", isResend);
        return webService;
    }

    @NonNull
    public IWebService<AuthenticateTwoFactorCodeResponse> authenticateTwoFactorCode(@Nullable UserContext userContext, @NonNull String code, boolean useTotp, boolean forPostLogin, boolean trustDevice, @Nullable TrustedDevice trustedDevice) {
        // Sends the same code, trust flag and trusted device as the login variant, plus the TOTP
        // and post-login flags, on a different path.
        WebService<AuthenticateTwoFactorCodeResponse> webService = create(userContext, "_2022", "twoFactor/authenticateCode", AuthenticateTwoFactorCodeResponse.class);
        webService.addParameter("Code", code);
        webService.addParameter("UseTotp", useTotp);
        webService.addParameter("ForPostLogin", forPostLogin);
        webService.addParameter("TrustDevice", trustDevice);
        webService.addParameter("TrustedDevice", trustedDevice);
        return webService;
    }

    @NonNull
    public IWebService<AuthenticateTwoFactorCodeResponse> authenticateLoginTwoFactorCode(@Nullable UserContext userContext, @NonNull String code, boolean trustDevice, @Nullable TrustedDevice trustedDevice) {
        // This variant leaves out the UseTotp and ForPostLogin flags and uses the
        // authenticateLoginCode path.
        WebService<AuthenticateTwoFactorCodeResponse> webService = create(userContext, "_2022", "twoFactor/authenticateLoginCode", AuthenticateTwoFactorCodeResponse.class);
        webService.addParameter("Code", code);
        webService.addParameter("TrustDevice", trustDevice);
        webService.addParameter("TrustedDevice", trustedDevice);
        return webService;
    }

    /** Changes the contact details codes go to; the user confirms with their password. */
    @NonNull
    public IWebService<VerifyTwoFactorContactInfoResponse> verifyTwoFactorContactInfo(@Nullable UserContext userContext, @Nullable String emailAddress, @Nullable String phoneNumber, @Nullable String password, boolean isEnrollment) {
        // Email, phone and password are each nullable and are added whether or not they are set;
        // isEnrollment goes along as a boolean.
        WebService<VerifyTwoFactorContactInfoResponse> webService = create(userContext, "_2022", "twoFactor/verifyContactInformation", VerifyTwoFactorContactInfoResponse.class);
        webService.addParameter("EmailAddress", emailAddress);
        webService.addParameter("PhoneNumber", phoneNumber);
        webService.addParameter("Password", password);
        webService.addParameter("IsEnrollment", isEnrollment);
        return webService;
    }

    /** Finishes the opt-in, opt-out or enrollment the user has verified. */
    @NonNull
    public IWebService<SubmitTwoFactorWorkflowResponse> submitTwoFactorWorkflow(@Nullable UserContext userContext) {
        // Takes no parameters, so the request carries only the authorization and headers that
        // create sets.
        return create(userContext, "_2022", "twoFactor/submitWorkflow", SubmitTwoFactorWorkflowResponse.class);
    }

    @NonNull
    public IWebService<ExemptUserFromSecondaryValidationResponse> createExemptUserFromSecondaryValidationWebService(@Nullable UserContext userContext) {
        // This is the only endpoint on the _2023 suffix; like submitTwoFactorWorkflow, it carries
        // nothing beyond the user's headers.
        return create(userContext, "_2023", "twoFactor/exemptUser", ExemptUserFromSecondaryValidationResponse.class);
    }

    @NonNull
    public IWebService<GetRestrictedAccessTokenResponse> getRestrictedAccessToken(@Nullable UserContext userContext, @Nullable String deviceName, int tokenType, @Nullable String applicationId) {
        // The restricted-access endpoints use the _2020 suffix; tokenType is a plain int and is
        // sent as given.
        WebService<GetRestrictedAccessTokenResponse> webService = create(userContext, "_2020", "restrictedAccess/getToken", GetRestrictedAccessTokenResponse.class);
        webService.addParameter("DeviceName", deviceName);
        webService.addParameter("TokenType", tokenType);
        webService.addParameter("ApplicationId", applicationId);
        return webService;
    }

    @NonNull
    public IWebService<RemoveRestrictedAccessTokensResponse> removeRestrictedAccessTokens(@Nullable UserContext userContext, @Nullable String deviceId, @NonNull List<String> tokens, int tokenType) {
        // The whole token list goes as one parameter named Tokens, and it is added even when the
        // list is empty.
        WebService<RemoveRestrictedAccessTokensResponse> webService = create(userContext, "_2020", "restrictedAccess/removeTokens", RemoveRestrictedAccessTokensResponse.class);
        webService.addParameter("DeviceId", deviceId);
        webService.addParameter("Tokens", tokens);
        webService.addParameter("TokenType", tokenType);
        return webService;
    }

    /** The caller sets the URL: the options come from the organization the user logs in to. */
    @NonNull
    public WebService<GeneratePasskeyGetParamsResponse> generatePasskeyGetParams(@Nullable UserContext userContext, @NonNull GeneratePasskeyGetParamsRequest request) {
        // Unlike the two-factor services, this sends its request object as post data rather than
        // as parameters. It returns the concrete WebService, so the caller can still change it,
        // for example its URL, before running it.
        WebService<GeneratePasskeyGetParamsResponse> webService = create(userContext, "_2025", "Passkey/GeneratePasskeyGetParams", GeneratePasskeyGetParamsResponse.class);
        webService.setPostData(request);
        return webService;
    }

    @NonNull
    public WebService<GeneratePasskeyCreateParamsResponse> generatePasskeyCreateParams(@Nullable UserContext userContext) {
        // Has no body or parameters, and it also returns the concrete WebService.
        return create(userContext, "_2025", "Passkey/GeneratePasskeyCreateParams", GeneratePasskeyCreateParamsResponse.class);
    }

    /** Saves a new passkey; its result tells whether the session had expired. */
    @NonNull
    public PasskeyCreationService createPasskey(@Nullable UserContext userContext, @NonNull CreatePasskeyRequest request) {
        // The service is wrapped rather than returned, so callers see only the three-way creation
        // result.
        WebService<CreatePasskeyResponse> webService = create(userContext, "_2025", "Passkey/CreatePasskey", CreatePasskeyResponse.class);
        webService.setPostData(request);
        return new PasskeyCreationService(webService);
    }

    /**
     * Runs the passkey creation service and turns its answer into a creation result.
     */
    public static class PasskeyCreationService {
        /**
         * Built by createPasskey with its URL, headers and body already set.
         */
        private final WebService<CreatePasskeyResponse> webService;

        /**
         * The constructor is package-private, so only code in this package, such as createPasskey,
         * can build one.
         */
        PasskeyCreationService(WebService<CreatePasskeyResponse> webService) {
            this.webService = webService;
        }

        @NonNull
        public IAuthenticationComponentAPI.PasskeyCreationResult execute() {
            CreatePasskeyResponse response;
            try {
                // Any exception during the call becomes FAILURE rather than propagating to the
                // caller.
                response = webService.execute();
            } catch (Exception e) {
                return IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE;
            }
            // Success is tested before expiry, so a response with both flags set counts as
            // SUCCESS. A null response skips both checks and ends in FAILURE.
            if (response != null && response.getSuccess()) {
                return IAuthenticationComponentAPI.PasskeyCreationResult.SUCCESS;
            }
            // An expired session is reported as its own result rather than as a plain failure.
            if (response != null && response.getAuthExpired()) {
                return IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION;
            }
            return IAuthenticationComponentAPI.PasskeyCreationResult.FAILURE;
        }
    }
}
