package com.tellevel.androidutilktx.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * mException carries what a launched block threw, mErrorMsg the server's message of a failed call.
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    val mException: MutableLiveData<Throwable> = MutableLiveData()

    val mErrorMsg: MutableLiveData<String> = MutableLiveData()

    /**
     * The block runs on the main thread, so it may set LiveData values directly; whatever it throws
     * ends in mException instead of crashing.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: Throwable) {
            if (e !is CancellationException) {
                mException.value = e
            }
        }
    }
}
