/*
 * Hosts the pre-login organization picker. onCreate resets the shared OrgSelectionState in the
 * companion, registers receivers and calls startLoading, whose phonebook callback fills
 * organizations before refreshSearchConfig and buildCountryList derive search and country data
 * from them. Composables in sibling files read and write that same state through getOrgState, and
 * LaunchedEffects keep the bottom sheet and its expanded flag in sync both ways. A location
 * request runs requestLocationPermission, the LocationFetcher and then resolveLocationCountry,
 * which picks a country and, for the US, a state, falling back to the device locale. Broadcasts
 * set needsRefresh, so onResume clears the state and reloads.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.search.SearchConfiguration
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.google.android.gms.common.api.ResolvableApiException
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ObjectListResult
import epic.mychart.android.library.general.MyChartTheme
import epic.mychart.android.library.location.LocationFetcher
import epic.mychart.android.library.location.interfaces.LocationResultCallback
import epic.mychart.android.library.prelogin.AffiliatedOrgs
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.models.CountryOrgs
import epic.mychart.android.library.prelogin.organizationSelection.models.OrgSelectionState
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import epic.mychart.android.library.utilities.MyChartRefComponentAPI
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.StringUtil
import kotlinx.coroutines.launch
import java.util.Locale

class OrgSelectionActivity : PreLoginMyChartActivity(), LocationResultCallback,
    DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Set by either broadcast receiver; onResume reads it once, resets it and reloads everything
     * from the phonebook.
     */
    private var needsRefresh = false

    /**
     * Shared selection state and helpers for starting OrgSelectionActivity.
     */
    companion object {
        /**
         * Shared by all instances and read by the composables through getOrgState; onCreate
         * replaces it with a new OrgSelectionState, so each creation starts from a fresh state
         * rather than what an earlier instance left.
         */
        private var orgStateStatic: OrgSelectionState = OrgSelectionState.create()
        private val helperStatic = MyChartTheme()

        fun getHelper() : MyChartTheme {
            return helperStatic
        }

        fun getOrgState(): OrgSelectionState {
            return orgStateStatic
        }

        @JvmStatic
        fun createIntent(context: Context?): Intent {
            val intent = Intent(context, OrgSelectionActivity::class.java)
            // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
            // second one.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            return intent
        }

        @JvmStatic
        fun openCamera(context: Context) {
            val intent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
            // The cast throws ClassCastException unless context is an Activity, so callers must
            // pass one.
            val activity = context as Activity
            activity.startActivity(intent)
        }

        fun launchLoginWorkflow(context: Context, orgId: String) {
            // The org is added to the preferred servers before the login workflow starts, and the
            // workflow is tagged as an internal org-selection launch.
            MyChartRefComponentAPI.addWebServerToPreferred(context, orgId)
            val workflowData =
                LoginWorkflowData(
                    orgId,
                    LoginWorkflowData.Workflow.OrgSelectInternal
                )
            PreloginDeeplinkManager.launchLoginWorkflow(context, workflowData)
        }
    }

    /**
     * Fallback when geocoding gives no usable country. It uses the device locale's country code: a
     * locale of en_CA selects CA if the repository has it, and otherwise the location failure
     * toast is shown.
     */
    private fun checkLocaleCountry() {
        val locale = Locale.getDefault()
        val localeCountry = locale.country
        if (orgStateStatic.countryRepository.hasCountry(localeCountry)) {
            selectCountry(localeCountry)
        } else {
            showLocationFailure()
        }
    }

    private fun selectCountry(countryCode: String) {
        val countryOrgs = orgStateStatic.countryRepository.getCountry(countryCode)
        orgStateStatic.setSelectedCountry(countryOrgs)
    }

    //region Location Information
    private var lastLocation: Location? = null
    private var locationRequested = false

    /**
     * Common end of every failed location attempt: shows the toast, forgets the last fix and
     * closes the progress dialog that onPermissionGranted opened.
     */
    private fun showLocationFailure() {
        Toast.makeText(this, R.string.wp_org_selection_location_failure_message, Toast.LENGTH_LONG).show()
        lastLocation = null
        hideProgressDialog()
    }

    /**
     * Maps ISO country codes to localized display names. It is assigned in onCreate before
     * startLoading because buildCountryList reads it, and codes absent from it never reach the
     * country list.
     */
    private lateinit var countryCodeMap: Map<String, String>

    /**
     * Turns lastLocation into a selection by reverse-geocoding it to at most one address. For the
     * US it matches the address's admin area against the US entry's states. For other countries it
     * selects the country if the repository knows it, and otherwise falls back to
     * checkLocaleCountry. Any exception, including reading index 0 of an empty address list, ends
     * in showLocationFailure on the UI thread.
     */
    private fun resolveLocationCountry() {
        if (lastLocation == null) {
            hideProgressDialog()
        } else {
            try {
                val geocoder = Geocoder(this, Locale.getDefault())
                val addressList = geocoder.getFromLocation(
                    lastLocation!!.latitude, lastLocation!!.longitude, 1
                )
                val address = addressList!![0]
                if (address != null) {
                    val countryOrgs = orgStateStatic.countryRepository.getCountry(address.countryCode)
                    if (address.countryCode == "US") {
                        var state = address.adminArea
                        if (!StringUtil.isNullOrEmpty(state)) {
                            // A location in the District of Columbia is matched as Maryland:
                            // adminArea "District of Columbia" is looked up as "Maryland" in
                            // states.
                            if (state == "District of Columbia") {
                                state = "Maryland"
                            }
                            // Only an exact string match counts. If no state of the US entry
                            // matches, selectedState becomes null and the US is still selected,
                            // without a state.
                            var areaStateMatch: String? = null
                            for (possibleState in countryOrgs.states ?: emptyList()) {
                                if (possibleState == state) {
                                    areaStateMatch = possibleState
                                    break
                                }
                            }
                            countryOrgs.selectedState = areaStateMatch
                            orgStateStatic.setSelectedCountry(countryOrgs)
                        } else {
                            showLocationFailure()
                        }
                    } else {
                        if (orgStateStatic.countryRepository.hasCountry(address.countryCode)) {
                            orgStateStatic.setSelectedCountry(countryOrgs)
                        } else {
                            checkLocaleCountry()
                        }
                    }
                } else {
                    checkLocaleCountry()
                }

                // Closes the dialog on the success paths too; the failure paths have already
                // closed it through showLocationFailure.
                hideProgressDialog()
            } catch (e: Exception) {
                runOnUiThread { showLocationFailure() }
            }
        }
    }

    /**
     * Derives the country list from the loaded orgs. A US org adds its states, and counts toward
     * the US, only when it lists at least one state, so US orgs that all lack states yield no US
     * entry. The US, if present, goes first with its states sorted; every other country follows,
     * sorted by display name. Example: orgs in GB, US with [Ohio] and US with [Iowa, Ohio] give US
     * with [Iowa, Ohio] first, then GB.
     */
    private fun buildCountryList() {
        val states = hashSetOf<String>()
        val countries = hashSetOf<String>()
        var usCountry: CountryOrgs? = null
        // Collect the country of each loaded org, and the states of the US orgs
        for (org in orgStateStatic.organizations) {
            if (org.getCountryCode() == "US") {
                val possibleStates = org.getStates()!!
                if (possibleStates.isEmpty()) {
                    continue
                }
                states.addAll(possibleStates)
            }
            countries.add(org.getCountryCode())
        }

        val sortedStateList = states.sorted().toMutableList()
        val countryList: MutableList<CountryOrgs> = mutableListOf()
        for (countryCode in countries) {
            // Codes without a display name in countryCodeMap are skipped, so their orgs get no
            // country entry.
            val countryName = countryCodeMap[countryCode] ?: continue
            if (countryCode == "US") {
                usCountry = CountryOrgs(countryName, countryCode, sortedStateList)
            } else {
                countryList.add(CountryOrgs(countryName, countryCode))
            }
        }
        val orderedCountryList = countryList.sortedWith(OrgNameComparator())
        val toAdd = orderedCountryList.toMutableList()
        if (usCountry != null) {
            toAdd.add(0, usCountry)
        }

        // Replaces the repository's list wholesale; onResume clears it before a reload.
        orgStateStatic.countryRepository.countries = toAdd
    }

    /**
     * Builds a new search configuration holding every loaded org and swaps it into the search
     * state, so search only sees the current list.
     */
    private fun refreshSearchConfig() {
        val config = SearchConfiguration()
        for (server in orgStateStatic.organizations) {
            config.addSearchableObject(server)
        }

        orgStateStatic.searchState.setSearchConfiguration(config)
    }

    //endregion

    //region Lifecycle Methods

    /**
     * Called when the activity is first created.
     */
    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBar = this.supportActionBar
        actionBar?.hide()
        locationProvider = LocationFetcher.getInstance(this)
        // The callback is removed in onDestroy; backPressCallback decides when back actually
        // finishes.
        onBackPressedDispatcher.addCallback(backPressCallback)
        backPressCallback.isEnabled = true
        // Replaces the shared state before anything reads it, so the composables and the phonebook
        // callback all use this instance's state.
        orgStateStatic = OrgSelectionState()
        countryCodeMap = mapOf(
            "US" to getString(R.string.wp_org_selection_location_us),
            "AE" to getString(R.string.wp_org_selection_location_ae),
            "AU" to getString(R.string.wp_org_selection_location_au),
            "BE" to getString(R.string.wp_org_selection_location_be),
            "CA" to getString(R.string.wp_org_selection_location_ca),
            "CH" to getString(R.string.wp_org_selection_location_ch),
            "DK" to getString(R.string.wp_org_selection_location_dk),
            "FI" to getString(R.string.wp_org_selection_location_fi),
            "GB" to getString(R.string.wp_org_selection_location_gb),
            "IE" to getString(R.string.wp_org_selection_location_ie),
            "LB" to getString(R.string.wp_org_selection_location_lb),
            "NL" to getString(R.string.wp_org_selection_location_nl),
            "NO" to getString(R.string.wp_org_selection_location_no),
            "SA" to getString(R.string.wp_org_selection_location_sa),
            "SG" to getString(R.string.wp_org_selection_location_sg)
        )

        // Both broadcasts only flag needsRefresh, and the reload waits for the next onResume. Both
        // receivers are unregistered in onDestroy.
        BroadcastManager.registerLocalReceiver(
            this,
            phonebookChangedBroadcastReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED"
        )
        BroadcastManager.registerLocalReceiver(
            this,
            demoModeChangedBroadcastReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_DEMO_MODE_CHANGED"
        )

        // Starts the phonebook load before the content is set; countryCodeMap and orgStateStatic
        // must already be assigned at this point.
        startLoading()
        setContent {
            val coroutineScope = rememberCoroutineScope()
            // remember keyed on the activity keeps these lambdas stable across recompositions.
            // onSettingsClick goes to the top bar. onRequestLocation goes to the body and the
            // country sheet, and it asks for location with the never-ask-again error enabled.
            val onSettingsClick = remember(this) { { openPreferences() } }
            val onRequestLocation = remember(this) { { requestLocationPermission(true) } }
            val focusRequester = remember { getOrgState().focusRequester }
            val isSheetExpanded = remember { getOrgState().isSheetExpanded }
            // The sheet starts collapsed, and with sheetPeekHeight 0 a collapsed sheet has no
            // visible height.
            val scaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
            )
            if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
                SystemBarsUtils.ApplyColorToSystemBars(Color.White)
            } else {
                SystemBarsUtils.ApplyThemeToSystemBars()
            }
            // Runs once for the composition and copies the sheet's collapsed flag into
            // isSheetExpanded, so user drags update the shared state.
            LaunchedEffect(Unit) {
                SheetStateObserver(scaffoldState).observe()
            }
            // Restarts on each change of isSheetExpanded; on collapse it waits briefly and then
            // moves focus to the scaffold.
            LaunchedEffect(isSheetExpanded.value) {
                focusRequestJob(isSheetExpanded, focusRequester)
            }
            // Drives the sheet toward isSheetExpanded whenever the flag changes. When the change
            // came from a drag through the observer, the sheet is already in that state.
            LaunchedEffect(getOrgState().isSheetExpanded.value) {
                sheetToggleJob(coroutineScope, scaffoldState)
            }
            BottomSheetScaffold(
                sheetContent = { SheetContentContent(onRequestLocation, this) },
                scaffoldState = scaffoldState,
                sheetPeekHeight = 0.dp
            ) {
                ScaffoldContent(focusRequester, onSettingsClick, this@OrgSelectionActivity, onRequestLocation)
            }
        }
    }

    /**
     * Called when the activity is being destroyed
     */
    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.unregisterReceiver(this, phonebookChangedBroadcastReceiver)
        BroadcastManager.unregisterReceiver(this, demoModeChangedBroadcastReceiver)
        backPressCallback.remove()
    }

    /**
     * Called when the activity is resumed
     */
    override fun onResume() {
        super.onResume()
        // After a demo-mode or phonebook broadcast, the lists, the search text and the selected
        // country are all reset before reloading, so old orgs never mix with the new phonebook.
        if (needsRefresh) {
            needsRefresh = false
            orgStateStatic.organizations.clear()
            orgStateStatic.searchResults.clear()
            orgStateStatic.searchText.value = ""
            orgStateStatic.countryRepository.countries.clear()
            orgStateStatic.selectedCountry.value = null
            startLoading()
        }
    }

    /**
     * Arms locationRequested so that the next phonebook callback may add demo orgs, then starts
     * the phonebook fetch from the lifecycle scope.
     */
    private fun startLoading() {
        locationRequested = true
        lifecycleScope.launch {
            loadWebServers()
        }
    }
    //endregion

    private val demoModeChangedBroadcastReceiver: BroadcastReceiver by lazy {
        object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                needsRefresh = true
            }
        }
    }

    private val phonebookChangedBroadcastReceiver: BroadcastReceiver by lazy {
        object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                needsRefresh = true
            }
        }
    }

    //region Phonebook Logic

    private fun loadWebServers() {
        // Results arrive through this callback. onPhonebookLoaded rebuilds organizations and
        // affiliatedOrganizations, then calls refreshSearchConfig and buildCountryList in that
        // order. onPhonebookError goes to showCustomServerError.
        PhonebookManager.fetchPhonebook(this@OrgSelectionActivity, object :
            PhonebookManager.PhonebookCallback {
            override fun onPhonebookLoaded(
                phonebook: ObjectListResult<WebServer>,
                isCached: Boolean,
                isUpdated: Boolean
            ) {

                val allServers = phonebook.items
                val orgsToDisplay = AffiliatedOrgs.getAffiliatedOrgIds()
                // Demo org ids are added only by the first callback after startLoading, and only
                // when demo mode is on.
                if (locationRequested) {
                    locationRequested = false
                    if (getApplicationApi()?.isDemoModeEnabled() == true) {
                        val demoServers: List<WebServer> = allServers!!.filter { server ->
                            server.isDemoServer()
                        }
                        // In demo mode all demo orgs are shown
                        val demoOrgs: List<String> = demoServers.map { server ->
                            server.orgId
                        }
                        for (orgId in demoOrgs) {
                            if (!orgsToDisplay.contains(orgId)) {
                                orgsToDisplay.add(orgId)
                            }
                        }
                    }
                }
                getOrgState().organizations.clear()
                getOrgState().affiliatedOrganizations.clear()
                // affiliatedOrganizations holds just the servers whose org id is in orgsToDisplay;
                // if it is empty, the back button does nothing.
                getOrgState().affiliatedOrganizations.addAll(allServers!!.filter { server ->
                    orgsToDisplay.contains(server.orgId)
                })
                /*
                 * For a branded app, the branded organization's entry
                 * is replaced by the app's own server.
                 */
                if (MyChartManager.isBrandedApp()) {
                    // Each server whose org id equals the branding org id is swapped for the app's
                    // branded server; every other server is kept as is.
                    val systemWebServer = WebServer.getBrandedServer(this@OrgSelectionActivity)
                    for (webServer in allServers) {
                        if (webServer.getOrgId() == getString(R.string.Branding_OrganizationID)) {
                            getOrgState().organizations.add(systemWebServer!!)
                        } else {
                            getOrgState().organizations.add(webServer)
                        }
                    }
                } else {
                    val serverList = getOrgState().organizations
                    serverList.addAll(allServers)
                }
                val organizations = getOrgState().organizations
                /*
                * Sort the list.
                */
                if (organizations.size > 1) {
                    // Sorted by org id, not by display name, before the search and country data
                    // are built from it.
                    organizations.sortBy { server -> server.orgId }
                }
                refreshSearchConfig()
                buildCountryList()
            }

            override fun onPhonebookError(errorInfo: ErrorInfo) {
                showCustomServerError(errorInfo)
            }
        })
    }

    /**
     * For a custom phonebook server, a dialog offers the preferences screen on Yes and closes the
     * activity on No or cancel; every other server type goes to handleError.
     */
    protected fun showCustomServerError(errorInfo: ErrorInfo?) {
        if (WebServer.getServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            val ab = AlertDialog.Builder(this)
            ab.setMessage(R.string.wp_splash_customphonebook)
                .setTitle(R.string.wp_alert_customphonebook_error_load_title)
                .setPositiveButton(R.string.wp_generic_yes) {dialog, id ->
                    openPreferences()
                }
                .setNegativeButton(R.string.wp_generic_no) {dialog, id ->
                    finish()
                }
                .setOnCancelListener { finish() }
                .create().show()
        } else {
            handleError(errorInfo, true)
        }
    }

    //endregion

    //region Location Fetching

    var locationProvider: LocationFetcher? = null
        private set

    /**
     * Launches the system resolution flow; its result lands in intentSenderLauncher, which retries
     * the permission request on success.
     */
    override fun onResolutionRequired(resolvable: ResolvableApiException?) {
        resolvable?.let {
            val intentSender = it.resolution.intentSender
            val schedule = IntentSenderRequest.Builder(intentSender).build()
            intentSenderLauncher.launch(schedule)
        }
    }

    private val backPressCallback = object : OnBackPressedCallback(enabled = true) {
        override fun handleOnBackPressed() {
            // Back presses are swallowed while no affiliated organization is loaded, so the user
            // cannot leave the picker that way; otherwise the activity finishes.
            if (getOrgState().affiliatedOrganizations.isEmpty()) {
                return
            }
            finish()
        }

    }

    /**
     * Handles button clicks from dialogs that have this activity as their listener. Positive opens
     * the system location settings; negative or neutral counts as a location failure.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                val viewIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(viewIntent)
                } catch (e: ActivityNotFoundException) {
                    showMessage(getString(R.string.wp_webserver_nosettings))
                }
                dialog.dismiss()
            }
            DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL -> showLocationFailure()
        }
    }

    /**
     * Cancelling the dialog ends the location attempt as a failure.
     */
    override fun onCancel(dialog: DialogInterface?) {
        showLocationFailure()
    }

    /**
     * Registered while the activity is being constructed, as registerForActivityResult must be
     * called before the activity is started.
     */
    private val intentSenderLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) {
            // Location settings were not turned on
            showLocationFailure()
            return@registerForActivityResult
        }
        // The settings were resolved, so permission is asked for again without the never-ask-again
        // error.
        requestLocationPermission(false)
    }

    /**
     * showNeverAskAgainError is true for the user-triggered request and false for the retry after
     * resolution. Denial, permanent denial and cancel all leave the screen unchanged.
     */
    private fun requestLocationPermission(showNeverAskAgainError: Boolean) {
        PermissionUtil.requestPermission(this, PermissionGroup.APPROXIMATE_LOCATION,
            if (showNeverAskAgainError)
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN
            else
                PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR,
            R.string.wp_permissions_location_error_title,
            R.string.wp_permissions_location_error_message, object : PermissionUtil.PermissionResultListener {
                override fun onPermissionDenied() {
                    // Intentionally Empty
                }

                override fun onPermissionPermanentlyDenied() {
                    // Intentionally Empty
                }
                // The progress dialog is given this activity, which implements the dialog click
                // and cancel listeners, so closing it ends the attempt through onClick or
                // onCancel.
                override fun onPermissionGranted() {
                    // Get the current location
                    showProgressDialog(getString(R.string.wp_webserver_findinglocation), this@OrgSelectionActivity, true, this@OrgSelectionActivity)
                    // The fix arrives in onLocationRetrieved or onResolutionFailed.
                    locationProvider?.observeLocation(this@OrgSelectionActivity, this@OrgSelectionActivity)
                }

                override fun onPermissionRequestCancelled() {
                    // Intentionally Empty
                }
            })
    }

    /**
     * Nothing is retained across configuration changes: getRetainedData returns null, and
     * restoring always reports success.
     */
    override fun restoreRetainedData(data: Any?): Boolean = true

    override fun onResolutionFailed() {
        showLocationFailure()
    }

    /**
     * A null fix is a failure; a non-null one is resolved to a country and possibly a state.
     */
    override fun onLocationRetrieved(pLocation: Location?) {
        lastLocation = pLocation
        if (lastLocation != null) {
            resolveLocationCountry()
        } else {
            showLocationFailure()
        }
    }

    override fun onLocationSettingsSatisfied() {}

    //endregion

    override fun updateUi() {}

    /**
     * The base class's state and data hooks are no-ops here, since loading runs through
     * startLoading and the Compose state; isDataLoaded and canShowData always return true.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun initializeState(savedInstanceState: Bundle?) {}

    override fun loadData() {}

    override fun showData() {}

    override fun isDataLoaded(): Boolean = true

    override fun canShowData(): Boolean = true

    override fun getRetainedData(): Any? = null
}
