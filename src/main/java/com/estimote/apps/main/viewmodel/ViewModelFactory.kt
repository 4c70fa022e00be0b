/*
 * Builds the app's ViewModels that take constructor arguments, passing the stored context to those
 * that need it. The requested class is checked against each known type in order, and the first
 * match is constructed and returned. Any other class throws IllegalArgumentException.
 */
package com.estimote.apps.main.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context

import com.estimote.apps.main.demos.iot.gps.IotGpsDemoMapViewModel
import com.estimote.apps.main.demos.iot.gps.IotGpsDemoSetupViewModel

// use to create ViewModels with parameters
class ViewModelFactory
constructor(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom is true when modelClass is the listed class or a supertype of it,
            // and the unchecked cast to T relies on that match.
            modelClass.isAssignableFrom(LteViewModel::class.java) -> LteViewModel() as T
            modelClass.isAssignableFrom(LastCarrierViewModel::class.java) -> LastCarrierViewModel(context) as T
            modelClass.isAssignableFrom(CloudSyncViewModel::class.java) -> CloudSyncViewModel() as T
            modelClass.isAssignableFrom(IotGpsDemoSetupViewModel::class.java) -> IotGpsDemoSetupViewModel(context) as T
            modelClass.isAssignableFrom(IotGpsDemoMapViewModel::class.java) -> IotGpsDemoMapViewModel(context) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
