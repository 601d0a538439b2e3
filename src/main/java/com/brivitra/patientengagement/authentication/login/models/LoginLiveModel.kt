/*
 * Loads organization phonebooks for login and keeps them as lists of OrganizationLogin, with one
 * main list and a second list chosen by a flag. A caller runs fetchOrganizations, which holds a
 * mutex, sets the matching loading status and suspends until the hosting API's callback reaches
 * handlePhonebookResult; that method stores the built organizations and resumes the coroutine with
 * a FetchResult. Any assignment to the main list rebuilds favoriteOrgs from the saved favorite
 * order. Organization updates come back through onOrgUpdated and are passed on by orgId to weakly
 * held listeners, then to one main listener.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginLoader
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.getAuthHostingApi
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LoginLiveModel(application: Application) : LiveModel(application), IOrganizationUpdateListener {

    /**
     * Each value maps one-to-one onto a LoadingStatus in fetchOrganizations.
     */
    enum class FetchResult { SUCCESS, FAILURE, CANCELED }

    var isEditingOrganizations = false
    /**
     * Serializes fetches, so two callers cannot both see a non-SUCCESS status and start loads in
     * parallel; a waiting caller then sees SUCCESS and returns without loading.
     */
    private val fetchOrganizationsMutex = Mutex()

    private var _phonebookOrgs = listOf<OrganizationLogin>()
    var phonebookOrgs: List<OrganizationLogin>
        get() = _phonebookOrgs
        /**
         * Because the setter is private, every change goes through here and favoriteOrgs always
         * matches the current main list; the second list's setter does no such rebuild.
         */
        private set(value) {
            _phonebookOrgs = value
            rebuildFavoriteOrgs()
        }

    private var _myChartCentralPhonebookOrgs = listOf<OrganizationLogin>()
    var myChartCentralPhonebookOrgs: List<OrganizationLogin>
        get() = _myChartCentralPhonebookOrgs
        private set(value) {
            _myChartCentralPhonebookOrgs = value
        }

    var favoriteOrgs: List<OrganizationLogin> = listOf()

    /**
     * Keyed by orgId exactly as stored, so it is case-sensitive, unlike the lookups below; cleared
     * weak references stay in the lists and are skipped.
     */
    private val orgUpdateListeners = mutableMapOf<String, MutableList<WeakReference<IOrganizationUpdateListener>>>()
    private var mainOrgUpdateListener = WeakReference<IOrganizationUpdateListener>(null)

    fun addListener(organization: OrganizationLogin, listener: IOrganizationUpdateListener) {
        orgUpdateListeners.getOrPut(organization.orgId) { mutableListOf() }.add(WeakReference(listener))
    }

    fun getMyChartCentralOrganization(orgId: String?) = myChartCentralPhonebookOrgs.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) }
    fun getOrganization(orgId: String?) = phonebookOrgs.firstOrNull { it.orgId.equals(orgId, ignoreCase = true) }

    fun listenForOrgUpdates(listener: IOrganizationUpdateListener) {
        mainOrgUpdateListener = WeakReference(listener)
    }

    /**
     * Per-organization listeners are notified before the main listener.
     */
    override fun onOrgUpdated(org: OrganizationLogin) {
        orgUpdateListeners[org.orgId]?.forEach { it.get()?.onOrgUpdated(org) }
        mainOrgUpdateListener.get()?.onOrgUpdated(org)
    }

    /**
     * An order of -1 means not a favorite; the rest are sorted ascending, so orders A=2, B=-1, C=0
     * give [C, A].
     */
    fun rebuildFavoriteOrgs() {
        favoriteOrgs = phonebookOrgs.filter { OrganizationLoginHelper.getFavoriteOrder(getApplication<Application>().applicationContext, it) != -1 }
                .sortedBy { OrganizationLoginHelper.getFavoriteOrder(getApplication<Application>().applicationContext, it) }

        getRefApi()?.handlePreferredOrganizationsChanged()
    }

    @JvmOverloads
    fun fetchOrganizations(context: Context?, lifecycleOwner: LifecycleOwner, phonebookInvalidated: Boolean = false) {
        // The FetchResult is discarded, and the launch is tied to the owner's lifecycle scope;
        // this overload always loads the main phonebook.
        lifecycleOwner.lifecycleScope.launch { fetchOrganizations(context, phonebookInvalidated, false) }
    }


    suspend fun fetchOrganizations(context: Context?, phonebookInvalidated: Boolean = false, fetchOnlyMyChartCentralPhonebook: Boolean = false): FetchResult {
        fetchOrganizationsMutex.withLock {
            // Without an API the status is left unchanged.
            val authHostingApi = getAuthHostingApi() ?: return FetchResult.FAILURE

            fun getStatus() = if(fetchOnlyMyChartCentralPhonebook) myChartCentralLoadingStatus else loadingStatus
            fun setStatus(status: LoadingStatus) {
                if(fetchOnlyMyChartCentralPhonebook) myChartCentralLoadingStatus = status else loadingStatus = status
            }

            // A second call after a successful load returns SUCCESS at once unless
            // phonebookInvalidated forces a reload.
            if (getStatus() != LoadingStatus.SUCCESS || phonebookInvalidated) {
                setStatus(LoadingStatus.LOADING)
                // Bridges the callback API to the coroutine; each path in handlePhonebookResult
                // resumes exactly once, since a missed resume would suspend forever and a second
                // one would throw.
                val result = suspendCoroutine { continuation ->
                    if (fetchOnlyMyChartCentralPhonebook) {
                        authHostingApi.loadMyChartCentralPhonebookEntries(context) {
                            handlePhonebookResult(true, it, continuation)
                        }
                    }
                    else {
                        authHostingApi.loadPhonebookEntries(context) {
                            handlePhonebookResult(false, it, continuation)
                        }
                    }
                }

                val newStatus = when (result) {
                    FetchResult.SUCCESS -> LoadingStatus.SUCCESS
                    FetchResult.FAILURE -> LoadingStatus.FAILURE
                    FetchResult.CANCELED -> LoadingStatus.CANCELED
                }
                setStatus(newStatus)

                return result
            }

            return FetchResult.SUCCESS
        }
    }

    private fun handlePhonebookResult(
        isForMyChartCentralPhonebook: Boolean,
        data: LoadPhonebookEntriesResponse?,
        continuation: Continuation<FetchResult>
    ) {
        fun currentPhonebookOrgs() = if (isForMyChartCentralPhonebook) myChartCentralPhonebookOrgs else phonebookOrgs
        fun setPhonebookOrgs(value: List<OrganizationLogin>) {
            if (isForMyChartCentralPhonebook) myChartCentralPhonebookOrgs = value else phonebookOrgs = value
        }

        // A null response clears the selected list and reports failure.
        if (data == null) {
            setPhonebookOrgs(emptyList())
            continuation.resume(FetchResult.FAILURE)
            return
        }

        // Clearing here also means the cached-result shortcut below cannot apply after a source
        // change.
        if (data.cacheSourceChanged) {
            // Orgs loaded from the previous cache source are dropped
            setPhonebookOrgs(emptyList())
        }

        when {
            // Cached data is ignored while organizations are already loaded, so the existing
            // instances and their registered listeners are kept.
            currentPhonebookOrgs().isNotEmpty() && data.retrievedFromCache -> {
                continuation.resume(FetchResult.SUCCESS)
            }

            // An empty phonebook is treated as a failure whether it came from the cache or not.
            data.phonebookEntries.isEmpty() -> {
                if (data.retrievedFromCache) {
                    // An empty cached phonebook is not kept
                    getRefApi()?.clearPhonebookCache()
                }
                setPhonebookOrgs(emptyList())
                continuation.resume(FetchResult.FAILURE)
            }

            else -> {
                val languageCode = LocaleUtil.currentPELocale().language.code
                // Every entry is built for the current language with this model as its update
                // listener; assigning the main list also rebuilds favorites.
                setPhonebookOrgs(data.phonebookEntries.map { OrganizationLoginLoader.getOrganizationLoginInstance(getApplication<Application>(), it, languageCode, this) })
                continuation.resume(FetchResult.SUCCESS)
            }
        }
    }

    /** Starts loading the remote resources of every favorite organization. */
    fun fetchConfigurationsForFavoriteOrgs(context: Context?) {
        // The language code is read once and shared by all favorites.
        val languageCode = LocaleUtil.currentPELocale().language.code

        // Each organization reports back through onOrgUpdated, which passes the update on to the
        // registered listeners.
        favoriteOrgs.forEach { org ->
            org.loadRemoteResources(context, languageCode, this)
        }
    }
}
