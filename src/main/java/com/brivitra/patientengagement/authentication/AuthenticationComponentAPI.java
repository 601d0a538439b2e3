/*
 * Exposes the app's credential features to other components: two-factor opt-in, onboarding and
 * verification screens, login and sign-up launches, patient-access refreshes, passkeys, and
 * restricted-access device tokens. Most methods first look up collaborators through the component
 * provider and the hosting-application singleton, and return early or report failure when one is
 * missing. Restricted-access work is shared between the token store, which persists a token per
 * type, and the session singleton, which holds the logged-in patient context and theme; deleting a
 * token and clearing the session are done together. Network calls are built by factories and
 * started with run(), and their results come back through listeners.
 */
package com.brivitra.patientengagement.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorVerifyInformationFragment;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.authentication.login.utilities.AuthenticationThemeLoader;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RemoveRestrictedAccessTokensResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessUser;
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities;
import com.brivitra.patientengagement.authentication.passkey.PasskeyWebViewListener;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenStore;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * API for any functionality involving credentials.
 */
public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {
    /**
     * Web mode name handed to the embedded web fragment together with a single post-to URI
     * parameter, used by both the two-factor opt-in page and the passkey management page.
     */
    private static final String EpicHttpMode = "handleepichttp";

    /**
     * Held per instance and null until setFavoritedOrgs is called; the getter hides the null by
     * returning a new empty list.
     */
    private List<IPEPhonebookEntry> _favoriteOrgs;
    /**
     * Static, so every instance of this API sees and replaces the same pre-login theme.
     */
    private static IPETheme currentPreLoginTheme;

    /**
     * Loads the server's standard theme in the background and stores it on the restricted-access
     * session when it arrives, replacing the theme set by the caller of
     * loginWithRestrictedAccessToken.
     */
    private void loadThemeAsync(IPEPhonebookEntry curOrg) {
        IMyChartRefComponentAPI mcrApi =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI appApi =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        IAuthenticationComponentHostingApplication hostAppApi = IAuthenticationComponentHostingApplication.getInstance();
        // Nothing is loaded unless all three collaborators are present; the reference component is
        // only checked, not used.
        if (mcrApi != null && hostAppApi != null && appApi != null) {
            IAuthenticationComponentHostingApplication.IThemeListener listener = new IAuthenticationComponentHostingApplication.IThemeListener() {
                @Override
                public void onThemeLoaded(IPETheme theme) {
                    RestrictedAccessSession.getInstance().setTheme(theme);
                }

                // A failed load is ignored, so the session keeps whatever theme it already had.
                @Override
                public void onThemeFailed() {
                }
            };
            // An organization counts as online only when it has a branding URL, so a null URL asks
            // the host for the offline path.
            boolean isOnline = curOrg.getWebsiteBrandingUrl() != null;
            hostAppApi.loadLegacyThemeForServer(curOrg, isOnline, appApi.getCommandLocale().getCommandCode(), listener);
        }
    }

    /**
     * Returns the identifier of the first user in the current organization context, or null when
     * there is no context, no user list, an empty list or a null first user; used to detect a
     * change of user while a request is in flight.
     */
    private @Nullable String getCurrentUserId() {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext == null || organizationContext.getUsers() == null || organizationContext.getUsers().isEmpty()) {
            return null;
        }

        IPEUser user = organizationContext.getUsers().get(0);

        return user != null ? user.getIdentifier() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPETheme getCurrentPreLoginTheme() {
        return currentPreLoginTheme;
    }

    /**
     * Sets the current pre-login theme for the app.
     *
     * @param theme The theme being used.
     */
    public static void setCurrentPreLoginTheme(IPETheme theme) {
        AuthenticationComponentAPI.currentPreLoginTheme = theme;
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(@NonNull final UserContext userContext, @NonNull final ITwoFactorInformation twoFactorInformation) {
        if (!(twoFactorInformation instanceof TwoFactorInformation)) {
            return null;
        }

        TwoFactorWorkflow workflow = twoFactorInformation.isOptedIn() ? TwoFactorWorkflow.OPT_OUT : TwoFactorWorkflow.OPT_IN;
        return TwoFactorVerifyInformationFragment.newInstance(userContext, (TwoFactorInformation)twoFactorInformation, workflow);
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(@NonNull UserContext userContext, @NonNull String postToUri) {
        PatientContext patientContext;
        if (userContext.getUser() != null && userContext.getUser().getPatient() != null) {
            IPEPatient patient = userContext.getUser().getPatient();
            IPEUser user = userContext.getUser();
            IPEOrganization org = userContext.getOrganization();
            patientContext = ContextProvider.get().getContext(org, user, patient);
        } else {
            patientContext = null;
        }

        Parameter p = new Parameter("epichttp", postToUri);
        MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(userContext, patientContext, EpicHttpMode, Collections.singletonList(p)),
                new TwoFactorLogoutWebViewManager(),
                null,
                MyChartWebViewFragment.ButtonStyle.CLOSE);
        return webViewFragment;
    }

    @Override
    public Fragment getFragmentForTwoFactorOnboarding(@NonNull UserContext userContext, @Nullable ITwoFactorInformation twoFactorInformation) {
        TwoFactorInformation twoFactorInfo = (twoFactorInformation instanceof TwoFactorInformation) ? (TwoFactorInformation) twoFactorInformation : null;
        return TwoFactorOnboardingFragment.newInstance(userContext, TwoFactorWorkflow.OPT_IN, twoFactorInfo);
    }

    @Override
    public boolean supportsTwoFactorOptIn(@Nullable UserContext userContext) {
        if (userContext == null || userContext.getOrganization() == null) {
            return false;
        }

        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN);
    }

    @Override
    public void loadTwoFactorInformation(@NonNull UserContext userContext,
                                         @NonNull OnWebServiceCompleteListener<ITwoFactorInformation> loadTwoFactorInfoCompleteListener,
                                         @NonNull OnWebServiceErrorListener loadTwoFactorInfoErrorListener) {
        IWebService twoFactorInfoService =
                AuthenticationWebServiceFactory.getInstance().getTwoFactorInformation(userContext, false, TwoFactorWorkflow.UNKNOWN);
        twoFactorInfoService.setCompleteListener(loadTwoFactorInfoCompleteListener);
        twoFactorInfoService.setErrorListener(loadTwoFactorInfoErrorListener);
        twoFactorInfoService.run();
    }

    @Override
    public Fragment getFragmentForPasskeyManagement(@NonNull UserContext passkeyUserContext, @NonNull String postToUri) {
        PatientContext patientContext;
        if (passkeyUserContext.getUser() != null && passkeyUserContext.getUser().getPatient() != null) {
            IPEPatient patient = passkeyUserContext.getUser().getPatient();
            IPEUser user = passkeyUserContext.getUser();
            IPEOrganization org = passkeyUserContext.getOrganization();
            patientContext = ContextProvider.get().getContext(org, user, patient);
        } else {
            patientContext = null;
        }

        Parameter p = new Parameter("epichttp", postToUri);
        MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(passkeyUserContext, patientContext, EpicHttpMode, Collections.singletonList(p)),
                new PasskeyWebViewListener(),
                null,
                MyChartWebViewFragment.ButtonStyle.CLOSE);
        return webViewFragment;
    }

    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context, @NonNull UserContext userContext, @Nullable ITwoFactorInformation twoFactorInformation) {
        if (!(twoFactorInformation instanceof TwoFactorInformation)) {
            return null;
        }
        return TwoFactorAuthenticationActivity.newIntent(context, userContext, (TwoFactorInformation) twoFactorInformation);
    }

    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context, @NonNull UserContext userContext, @Nullable ITwoFactorInformation twoFactorInformation) {
        if (!(twoFactorInformation instanceof TwoFactorInformation)) {
            return null;
        }
        return TwoFactorEnrollmentActivity.newIntent(context, userContext, (TwoFactorInformation) twoFactorInformation);
    }

    @Override
    public void loadThemeFromInterconnect(@NonNull final IPEPhonebookEntry organization, @NonNull final Function1<? super IPETheme, Unit> onLoadCompleteListener) {
        AuthenticationThemeLoader.loadThemeFromInterconnect(organization, onLoadCompleteListener);
    }

    /**
     * Launches the login workflow.
     *
     * @param context   Context
     * @param patientId Patient ID, which is a required login workflow param.
     */
    @Override
    public void launchLoginWorkflow(Context context, @Nullable String patientId) {
        if (patientId == null) {
            return;
        }

        launchLoginWorkflow(context, patientId, null);
    }

    /**
     * Launches the login workflow.
     *
     * @param context   Context
     * @param emailCode email code passed to the login workflow
     */
    @Override
    public void launchLoginWorkflow(Context context, @Nullable String registrationId, @Nullable String emailCode) {
        if (registrationId == null) {
            return;
        }

        LoginFragment.Companion.launchLoginWorkflow(context, (LoginWorkflowData)new LoginWorkflowData(registrationId, emailCode, LoginWorkflowData.Workflow.Standard.INSTANCE));
    }

    /**
     * Launches the SignUp workflow
     *
     * @param context   Context
     * @param patientId Patient ID, which is a required login workflow param.
     */
    @Override
    public void launchSignUpWorkflow(@NotNull Context context, @Nullable String patientId) {
        LoginFragment.Companion.launchLoginWorkflow(context, (LoginWorkflowData)new LoginWorkflowData(patientId, (String)null, LoginWorkflowData.Workflow.SignUp.INSTANCE));

    }

    @Override
    public boolean isBiometricAvailable(@NonNull Context context) {
        return BiometricUtils.isBiometricAvailable(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getCurrentFeatureAccessInformation(@NonNull final Context context) {
        IMyChartRefComponentAPI mcrApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        IAuthenticationComponentHostingApplication hostAppApi = IAuthenticationComponentHostingApplication.getInstance();
        // The reference and application components are only checked for presence; the request is
        // skipped when any of the three is missing.
        if (mcrApi == null || appApi == null || hostAppApi == null) {
            return;
        }
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext == null || organizationContext.getUsers() == null || organizationContext.getUsers().isEmpty() || organizationContext.getOrganization() == null) {
            return;
        }
        UserContext userContext = ContextProvider.get().getContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
        // Runs only when the organization supports patient access updates; proxy access is
        // requested only when the organization has remote proxy access.
        if (userContext != null && organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
            boolean isProxyAvailable = organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS);
            GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, isProxyAvailable)
                    .setCompleteListener(response -> hostAppApi.onPatientsUpdated(response, context))
                    .run();
        }
    }

    @Override
    public void getFullFeatureAccessInformation(@NonNull final Context context, @Nullable final Consumer<Boolean> finishedListener) {
        IMyChartRefComponentAPI mcrApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        IAuthenticationComponentHostingApplication hostAppApi = IAuthenticationComponentHostingApplication.getInstance();
        if (mcrApi == null || appApi == null || hostAppApi == null) {
            if (finishedListener != null) {
                finishedListener.accept(false);
            }

            return;
        }

        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext == null || organizationContext.getUsers() == null || organizationContext.getUsers().isEmpty() || organizationContext.getOrganization() == null) {
            if (finishedListener != null) {
                finishedListener.accept(false);
            }

            return;
        }

        UserContext userContext = ContextProvider.get().getContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
        if (userContext == null) {
            if (finishedListener != null) {
                finishedListener.accept(false);
            }

            return;
        }

        // Also requires the reference component to say this context has a dynamic patient access
        // list; without it the fuller load is not attempted.
        if (!organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)
            || !mcrApi.hasDynamicPatientAccessList(context)) {
            if (finishedListener != null) {
                finishedListener.accept(false);
            }

            return;
        }

        final IPEUser user = userContext.getUser();
        // Captures who the request is for so the callbacks can discard results that arrive after a
        // different user or no user is active.
        final String userIdentifier = user != null ? user.getIdentifier() : "preServiceUserId";
        // With proxy access the fully featured request is used; otherwise the basic request runs
        // with proxy access off.
        final boolean isProxyAvailable = organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS);
        (isProxyAvailable ? GeneratedLoginWebServiceAPI.getApi().getFullyFeaturedPatientAccesses(userContext) : GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, false))
                .setCompleteListener(response -> {
                    // Different fallback strings are used on each side so a missing user never
                    // matches: if the request was for user A and nobody is logged in when it
                    // returns, "A" is compared with the post-service fallback and the result is
                    // dropped without calling finishedListener.
                    String currentUserId = getCurrentUserId();
                    if (Objects.equals(userIdentifier, currentUserId != null ? currentUserId : "postServiceUserId")) {
                        hostAppApi.onPatientsUpdated(response, context);
                        // Marked done only after the host has received the updated patients, so
                        // status checks don't report completion before the data is in place.
                        hostAppApi.setAllFeaturesAsDone();

                        if (finishedListener != null) {
                            finishedListener.accept(true);
                        }
                    }
                })
                .setErrorListener(error -> {
                    String currentUserId = getCurrentUserId();
                    if (Objects.equals(userIdentifier, currentUserId != null ? currentUserId : "postServiceUserId")) {
                        // On failure, features are marked done only for the fully featured
                        // request; after a failed basic request their load status is left
                        // unchanged.
                        if (isProxyAvailable) {
                            hostAppApi.setAllFeaturesAsDone();
                        }

                        if (finishedListener != null) {
                            finishedListener.accept(false);
                        }
                    }
                })
                .run();
    }

    @Override
    public FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId)
    {
        IAuthenticationComponentHostingApplication hostAppApi = IAuthenticationComponentHostingApplication.getInstance();
        if (hostAppApi == null) {
            return FeatureLoadStatus.UNKNOWN;
        }

        return hostAppApi.getFeatureLoadStatusForPatient(patientId);
    }

    @Override
    public boolean isCurrentSessionHeadlessAuth() {
        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null) return false;

        UserContext userContext = applicationComponentAPI.getCurrentUserContext();
        if (userContext == null || userContext.getUser() == null || !(userContext.getUser() instanceof MyChartUser)) return false;

        MyChartUser user = ((MyChartUser) userContext.getUser());
        return user.getTicket() != null &&
                user.getTicket().getEncryptionMethod() == TicketEncryptionMethod.OAUTH2_WITH_AES128;
    }

    @Override
    public void executeOrgSelectDeeplink(@NonNull Context context, @Nullable String serverUrl) {
        String deeplink = PreloginDeeplinkManager.EpicHttpPrefix +
                DeepLinkFeatureIdentifier.ORG_SELECT.getFeatureString() + "?" + PreloginDeeplinkManager.OrgIdParameter + "=" + serverUrl;

        PreloginDeeplinkManager.handleDeeplink(context, null, deeplink);
    }

    @Override
    public void loginWithRestrictedAccessToken(
            final Context context,
            @NonNull final RestrictedAccessTokenType restrictedAccessTokenType,
            @NonNull final IPEPhonebookEntry organization,
            final IPETheme theme,
            @NonNull final IRestrictedAccessTokenLoginListener restrictedAccessTokenLoginListener) {
        // The token is looked up by type, so each token type can be stored and checked separately.
        final RestrictedAccessToken restrictedAccessToken = RestrictedAccessTokenStore.getToken(restrictedAccessTokenType);

        //validate that a token exists and the organization matches
        if (restrictedAccessToken == null || !restrictedAccessToken.hasValues() || !StringUtils.isEqual(restrictedAccessToken.getOrgId(), organization.getOrgId())) {
            // A null error message marks the case where no usable token exists or it was issued
            // for another organization.
            restrictedAccessTokenLoginListener.onError(null);
            return;
        }

        //set restricted access theme
        RestrictedAccessSession.getInstance().setTheme(theme);

        //load standard theme
        loadThemeAsync(organization);

        // Reuse needs the session's user to be a restricted-access user that has not timed out;
        // otherwise a new login is done.
        RestrictedAccessPatientContext patientContext = RestrictedAccessSession.getInstance().getPatientContext();
        if (patientContext != null
                && patientContext.getUser() instanceof RestrictedAccessUser
                && !patientContext.getUser().isTimeout()) {
            RestrictedAccessUser user = (RestrictedAccessUser) patientContext.getUser();

            // The token type follows the ticket's encryption: OAuth2 with AES-128 gives OAuth2,
            // and anything else, including a missing ticket, gives the legacy ticket type.
            restrictedAccessTokenLoginListener.onLogin(patientContext, user.getTicket() != null &&
                    user.getTicket().getEncryptionMethod() == TicketEncryptionMethod.OAUTH2_WITH_AES128
                    ? TokenType.OAuth2
                    : TokenType.MyChartLegacyTicket);
        } else {
            // Defaults to false when no hosting application is registered, so headless auth stays
            // allowed.
            final boolean isHeadlessAuthDisabled = Optional.ofNullable(IAuthenticationComponentHostingApplication.getInstance())
                    .map(IAuthenticationComponentHostingApplication::isHeadlessAuthDisabled)
                    .orElse(false);

            //attempt to login with the token
            LoginRequest request = new LoginRequest(organization,
                    restrictedAccessToken.getUsername(),
                    restrictedAccessToken.getToken(),
                    LoginRequest.AuthType.DEVICE_TOKEN,
                    false,
                    false,
                    null,
                    isHeadlessAuthDisabled);

            // The context passed in is used for every error string below, so it must be non-null
            // whenever the login reaches a result.
            LoginWebServiceAPI.performLogin(request, response -> {
                        // Raw login status is mapped to a result code first, so an unrecognized
                        // status falls into the default branch.
                        LoginResultCode loginStatus = LoginResultCode.getCodeForStatus(response.getLoginStatus());

                        switch (loginStatus) {
                            case SUCCESS: {
                                //we have successfully logged in with the token
                                RestrictedAccessPatientContext loginPatientContext = RestrictedAccessSession.getInstance().initialize(response, organization);

                                if (loginPatientContext != null) {
                                    TokenType tokenType;
                                    IPEUser user = loginPatientContext.getUser();
                                    if (user instanceof RestrictedAccessUser
                                            && ((RestrictedAccessUser) user).getTicket() != null
                                            && ((RestrictedAccessUser) user).getTicket().getEncryptionMethod() == TicketEncryptionMethod.OAUTH2_WITH_AES128) {
                                        tokenType = TokenType.OAuth2;
                                    } else {
                                        tokenType = TokenType.MyChartLegacyTicket;
                                    }
                                    restrictedAccessTokenLoginListener.onLogin(loginPatientContext, tokenType);
                                } else {
                                    restrictedAccessTokenLoginListener.onError(context.getString(R.string.wp_rat_covid_login_error_account_inactive));
                                }

                                break;
                            }
                            // These codes mean the account or its credentials can't be used, so
                            // the stored token is deleted and later attempts fail fast at the
                            // token check instead of calling the server again.
                            case USERNAME_PASSWORD_FAILED:
                            case LOGIN_INACTIVE:
                            case LOGIN_DELETED:
                            case LOGIN_EXPIRED:
                            case PROXY_ONLY:
                            case MAX_ATTEMPTS_EXCEEDED:
                            case MAX_PASSWORD_EXCEEDED_CAN_RESET:
                            case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET: {
                                RestrictedAccessTokenStore.deleteToken(restrictedAccessTokenType);
                                restrictedAccessTokenLoginListener.onError(context.getString(R.string.wp_rat_covid_login_error_account_inactive));
                                break;
                            }
                            // An invalid token is deleted so it isn't sent again.
                            case SECONDARY_LOGIN_INVALID_AUTH_TOKEN: {
                                RestrictedAccessTokenStore.deleteToken(restrictedAccessTokenType);
                                restrictedAccessTokenLoginListener.onError(context.getString(R.string.wp_rat_covid_login_error_secondary_login));
                                break;
                            }
                            // The token is kept here, so a retry after the password is updated can
                            // use it again.
                            case PASSWORD_EXPIRED: {
                                restrictedAccessTokenLoginListener.onError(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_expired));
                                break;
                            }
                            // A changed password makes the token unusable, so it is deleted before
                            // reporting.
                            case SECONDARY_LOGIN_PASSWORD_CHANGED: {
                                RestrictedAccessTokenStore.deleteToken(restrictedAccessTokenType);
                                restrictedAccessTokenLoginListener.onError(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_changed));
                                break;
                            }
                            // Unlisted codes keep the token and report a general error; transport
                            // errors below also keep it and report a server error.
                            default: {
                                restrictedAccessTokenLoginListener.onError(context.getString(R.string.wp_rat_covid_login_error_general));
                                break;
                            }
                        }
                    }, error -> restrictedAccessTokenLoginListener.onError(context.getString(R.string.wp_generic_failed_servererror)))
                    .run();
        }
    }

    @Override
    public boolean isPasskeyLoginAvailable() {
        return PasskeyUtilities.isPasskeyEnabled();
    }

    @Nullable
    @Override
    public Object createPasskey(@NonNull Activity activity, @NonNull UserContext passkeyEnrollmentUserContext, @NotNull Continuation<? super PasskeyCreationResult> crc) {
        return PasskeyUtilities.createPasskey(activity, passkeyEnrollmentUserContext, crc);
    }

    @Override
    public void createRestrictedAccessToken(
            final Context context,
            final UserContext restrictedAccessUserContext,
            final RestrictedAccessTokenType restrictedAccessTokenType,
            final String rememberedUsername,
            @NonNull final IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener createRestrictedAccessTokenListener) {
        IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Missing context, application component, user context or organization ends here with a
        // null error and no request.
        if (context == null || appApi == null || restrictedAccessUserContext == null || restrictedAccessUserContext.getOrganization() == null) {
            createRestrictedAccessTokenListener.onError(null);
            return;
        }

        // Read before the request so the saved token is tied to the organization the request was
        // made for.
        final String organizationIdentifier = restrictedAccessUserContext.getOrganization().getIdentifier();

        IWebService webService =
                AuthenticationWebServiceFactory.getInstance().getRestrictedAccessToken(restrictedAccessUserContext, appApi.getDeviceName(), restrictedAccessTokenType.getValue(), appApi.getApplicationId());
        webService.setCompleteListener((OnWebServiceCompleteListener<GetRestrictedAccessTokenResponse>) response -> {
            // A token is saved only when the response carries both the token and a user ID.
            if (response == null || response.getToken() == null || response.getUserId() == null) {
                createRestrictedAccessTokenListener.onError(null);
                return;
            }

            IMyChartRefComponentAPI mcrApi =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            // The reference component must still be available when the response arrives, although
            // it is only checked here.
            if (mcrApi == null) {
                createRestrictedAccessTokenListener.onError(null);
                return;
            }

            // Saving can throw; the exception message is passed to the listener and onSuccess is
            // not called.
            try {
                RestrictedAccessTokenStore.saveToken(context, restrictedAccessTokenType, response.getToken(), rememberedUsername, organizationIdentifier);
                createRestrictedAccessTokenListener.onSuccess();
            } catch (Exception ex) {
                createRestrictedAccessTokenListener.onError(ex.getMessage());
            }
        });
        webService.setErrorListener(error -> createRestrictedAccessTokenListener.onError(error.getMessage()));
        webService.run();
    }

    @Override
    public void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType restrictedAccessTokenType, UserContext userContext) {
        IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (appApi != null && userContext != null) {
            RestrictedAccessToken restrictedAccessToken = RestrictedAccessTokenStore.getToken(restrictedAccessTokenType);

            if (restrictedAccessToken != null && !StringUtils.isNullOrWhiteSpace(restrictedAccessToken.getToken())) {
                List<String> restrictedAccessTokens = new ArrayList<>();
                restrictedAccessTokens.add(restrictedAccessToken.getToken());
                IWebService webService =
                        AuthenticationWebServiceFactory.getInstance().removeRestrictedAccessTokens(userContext, appApi.getDeviceUId(), restrictedAccessTokens, restrictedAccessTokenType.getValue());
                // The removal request has no listeners, and the device copy is deleted straight
                // after run() without waiting, so the local token is gone even if the server call
                // later fails.
                webService.run();

                removeRestrictedAccessTokenFromDevice(restrictedAccessTokenType);
            }
        }
    }

    @Override
    public void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType restrictedAccessTokenType) {
        if (!hasRestrictedAccessToken(restrictedAccessTokenType, null)) {
            return;
        }
        RestrictedAccessTokenStore.deleteToken(restrictedAccessTokenType);
        // The session is cleared together with the token so a session built from the deleted token
        // is not reused.
        RestrictedAccessSession.getInstance().clear();
    }

    @Override
    public void clearCurrentRestrictedAccessSession() {
        RestrictedAccessSession.getInstance().clear();
    }

    @Override
    public void recreateRestrictedAccessTokenIfNeeded(final Context context, final UserContext restrictedAccessUserContext, final RestrictedAccessTokenType restrictedAccessTokenType, final String rememberedUsername, @NonNull final IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener createRestrictedAccessTokenListener) {
        //an existing token is removed and then replaced by a newly created one
        IApplicationComponentAPI appApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        if (appApi == null || restrictedAccessUserContext == null) {
            createRestrictedAccessTokenListener.onSuccess();
            return;
        }

        final RestrictedAccessToken existingRestrictedAccessToken = RestrictedAccessTokenStore.getToken(restrictedAccessTokenType);

        if (existingRestrictedAccessToken == null || StringUtils.isNullOrWhiteSpace(existingRestrictedAccessToken.getToken())) {
            createRestrictedAccessTokenListener.onSuccess();
            return;
        }

        //clean up the token
        List<String> restrictedDeviceTokensToRemove = new ArrayList<>();
        restrictedDeviceTokensToRemove.add(existingRestrictedAccessToken.getToken());

        // The local token and session are dropped before the server call, so if the removal fails
        // the device has no token and no replacement is created.
        RestrictedAccessTokenStore.deleteToken(restrictedAccessTokenType);

        RestrictedAccessSession.getInstance().clear();

        //push up for removal
        IWebService removeWebService = AuthenticationWebServiceFactory.getInstance().removeRestrictedAccessTokens(restrictedAccessUserContext, appApi.getDeviceUId(), restrictedDeviceTokensToRemove, restrictedAccessTokenType.getValue());
        // Creation starts only after the server confirms removal, so the old and new tokens are
        // not registered at the same time; the create call reports to the same listener.
        removeWebService.setCompleteListener((OnWebServiceCompleteListener<RemoveRestrictedAccessTokensResponse>) response -> createRestrictedAccessToken(context, restrictedAccessUserContext, restrictedAccessTokenType, rememberedUsername, createRestrictedAccessTokenListener));
        removeWebService.setErrorListener(error -> createRestrictedAccessTokenListener.onError(error.getMessage()));
        removeWebService.run();
    }

    @Override
    public boolean hasCurrentRestrictedAccessSession() {
        // True only while the session singleton holds a patient context; the stored token is not
        // checked.
        return RestrictedAccessSession.getInstance().getPatientContext() != null;
    }

    @Override
    public IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType restrictedAccessTokenType) {
        // Returns whatever the store holds for this type, which may be null.
        return RestrictedAccessTokenStore.getToken(restrictedAccessTokenType);
    }

    @Override
    @Nullable
    public IPEOrganization getCurrentRestrictedAccessOrganization() {
        // Null when no restricted-access session has been initialized.
        return RestrictedAccessSession.getInstance().getOrganization();
    }

    @Override
    public boolean hasRestrictedAccessToken(RestrictedAccessTokenType restrictedAccessTokenType, final String rememberedUsername) {
        // The store decides how a null or given remembered username affects the match.
        return RestrictedAccessTokenStore.hasToken(restrictedAccessTokenType, rememberedUsername);
    }

    @Nullable
    @Override
    public String getSamlToken() {
        // Read from the SAML session manager and may be null.
        return SamlSessionManager.getSamlToken();
    }

    /**
     * @return the list of favorite orgs
     */
    @Override
    public List<IPEPhonebookEntry> getFavoritedOrgs() {
        // A null list gives a new empty list each call, so adding to it does not change the stored
        // favorites.
        return _favoriteOrgs == null ? new ArrayList<>() : _favoriteOrgs;
    }

    /**
     * Sets the list of favorite orgs.
     * @param favoritedOrgs new list of favorite orgs
     */
    @Override
    public void setFavoritedOrgs(@NonNull List<? extends IPEPhonebookEntry> favoritedOrgs) {
        // The caller's list is stored by reference through an unchecked cast, so later changes to
        // that list show up in getFavoritedOrgs.
        this._favoriteOrgs = (List<IPEPhonebookEntry>) favoritedOrgs;
    }

    @Override
    public boolean shouldSkipOnboardingOrgSelectionStep(@NonNull Context context) {
        // Skips org selection when favorite web servers are saved or a login workflow is already
        // pending, since either way the organization is already known.
        return OrganizationLoginHelper.hasFavoritedWebServers(context) || LoginFragment.Companion.getPendingLoginWorkflowData() != null;
    }

}
