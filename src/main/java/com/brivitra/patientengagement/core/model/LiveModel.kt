/*
 * Base view model with two loading statuses, both starting UNSPECIFIED; subclasses set them
 * through protected setters, and only loadingStatus is open, so subclasses may override it.
 */
package com.brivitra.patientengagement.core.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Instance used to manage live data used by the UI.
 */
abstract class LiveModel : AndroidViewModel {
    enum class LoadingStatus {
        UNSPECIFIED, LOADING, SUCCESS, FAILURE, CANCELED
    }

    interface ILiveModelHolder {
        fun getLiveModel(): LiveModel
    }

    open var loadingStatus = LoadingStatus.UNSPECIFIED
        protected set
    var myChartCentralLoadingStatus = LoadingStatus.UNSPECIFIED
        protected set

    constructor(application: Application) : super(application)
}
