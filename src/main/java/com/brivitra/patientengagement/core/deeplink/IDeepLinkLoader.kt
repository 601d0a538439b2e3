package com.brivitra.patientengagement.core.deeplink

import java.io.Serializable

/**
 * Interface for any deeplinks that need to fetch some required data before other data can be parsed into the Uri for consumers.
 */
interface IDeepLinkLoader :Serializable {
    /**
     * Fetches the data required for this DeepLink based on what is already present in the [deepLink] passed in. Reports
     * whether the load succeeded to the [callBack] provided asynchronously.
     */
    fun getData(deepLink: IDeepLink, callBack: (Boolean)->Unit)

    /**
     * Returns the [deepLink] adjusted with the loaded data.
     */
    fun modify(deepLink: IDeepLink): IDeepLink
}
