package com.brivitra.patientengagement.core.deeplink

/**
 * Keys for values attached to a deep link; DataLoader and AlertProvider hold objects rather than
 * identifiers.
 */
enum class DeepLinkParam {
    Context,
    OrgId,
    RemoteOrgId,
    RemoteOrgName,
    RemoteOrgImageUrl,
    WprId,
    EncryptedAccountId,
    /**
     * An object that can load in any needed information for the DeepLink (to be set after parsing the initial URI)
     */
    DataLoader,
    /**
     * An object that can decipher and return the alerts for the DeepLink passed in.
     */
    AlertProvider
}
