package com.brivitra.patientengagement.core.component.util

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IPersistentStorageComponentAPI

/**
 * Each property has a getter and no stored value, so every read calls ComponentAPIProvider again
 * and picks up whatever is registered at that moment. Do not hold the result for later use when it
 * may change. The result is nullable, so every caller must handle the component being absent.
 */
val applicationApi: IApplicationComponentAPI? get() = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
val authenticationApi: IAuthenticationComponentAPI? get() = ComponentAPIProvider.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
val homePageApi: IHomePageComponentAPI? get() = ComponentAPIProvider.get(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)
val infectionControlApi: IInfectionControlComponentAPI? get() = ComponentAPIProvider.get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java)
val onboardingApi: IOnboardingComponentAPI? get() = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
/**
 * The property name differs from its key, but it still reads ComponentAPIKey.MyChartRef.
 */
val refApi: IMyChartRefComponentAPI? get() = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

/**
 * The same as [applicationApi], under the capitalized name some callers read.
 */
val ApplicationApi: IApplicationComponentAPI?
    @JvmName("findApplicationApiCapitalized") get() = applicationApi

// Unlike the other APIs, persistent storage is required and fails fast when missing.
val persistentStorage: IPersistentStorageComponentAPI
    get() = checkNotNull(ComponentAPIProvider.get(ComponentAPIKey.PersistentStorage, IPersistentStorageComponentAPI::class.java)) {
        "Persistent Storage Component API is not initialized"
    }

// Function forms of the properties above, for the callers that read them as calls. Their JVM names
// differ so that they don't clash with the properties' getters, which Java callers use.
@JvmName("findApplicationApi")
fun getApplicationApi(): IApplicationComponentAPI? = applicationApi

@JvmName("findAuthenticationApi")
fun getAuthenticationApi(): IAuthenticationComponentAPI? = authenticationApi

@JvmName("findInfectionControlApi")
fun getInfectionControlApi(): IInfectionControlComponentAPI? = infectionControlApi

@JvmName("findRefApi")
fun getRefApi(): IMyChartRefComponentAPI? = refApi

@JvmName("findPersistentStorage")
fun getPersistentStorage(): IPersistentStorageComponentAPI = persistentStorage
