package com.brivitra.patientengagement.core.deeplink

/**
 * Constant order sets ordinal values, so reordering changes anything that stores or compares
 * ordinals rather than names.
 */
enum class DeepLinkOption {
    /**
     * Indicates that the deeplink wants to switch context (hopefully to the person in the deeplink parameters). Deeplinks
     * without this flag will operate within the current context (or the default person context if coming directly from Comet).
     */
    SwitchPersonContext,
    /**
     * Indicates that once this DeepLink is finished processing, it should wait to check for extra data from the PES server.
     */
    RetrieveExtraDataFromServer,
    /**
     * Indicates that once the system completely processes the DeepLink with Callisto, we should alert the other org for our multi-org systems
     * in a situation where the org we're routed to doesn't match the current org context we're in.
     */
    ShowAlertForMismatchedOrg,
    /**
     * Indicates that once the system processes this deep link that it should not present any alert about opening the
     * link in a web browser. This option is primarily used for events that will always open in a browser and for some
     * reason the default alert has to be suppressed. It is preferred to use the
     * [IDeepLinkModule#defaultBrowserAlertUserPreferenceKey] or [IDeepLinkModule#onPrepareToOpenInBrowser(Context, IDeepLink)]
     * methods (first returning a valid key, then the second checking to see if the desired option is set).
     */
    SuppressH2GUnsupportedAlert,
    /**
     * Indicates that the user navigated to this content from Comet. This is distinct from the situation where the
     * user created the link themselves (most of the time) as it may have specific secure parameters that wouldn't
     * be indicated just by being a DeepLink.
     */
    ExternalDeepLink,
    /**
     * Indicates that the deeplink wants the feature and code module of the current view to display the page it is routed to.
     * Deeplinks without this flag will navigate to their designation within the existing .Net view hierarchy.
     */
    FromFeatureAndCodeModule,
    /**
     * Indicates that we should wait for PES to get an updated security token before processing the DeepLink.
     */
    AwaitSecurity
}
