/*
 * Runs suspend blocks on the IO dispatcher in viewModelScope; launchSilent drops failures, while
 * launch logs them first.
 */
package com.box.weather.ui.base

import android.app.Application
import android.util.Log
import androidx.lifecycle.*
import kotlinx.coroutines.*

open class BaseViewModel(app: Application) : AndroidViewModel(app) {

    fun launch(block: suspend CoroutineScope.() -> Unit) = launchSilent {
        // Failures are caught here, so the runCatching inside launchSilent never receives them.
        runCatching { block() }.onFailure { Log.e("BaseViewModel", "launch failed", it) }
    }

    fun launchSilent(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        runCatching { block() }
    }
}
