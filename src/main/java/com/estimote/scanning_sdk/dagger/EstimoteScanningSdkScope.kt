/*
 * Scope marking bindings that live once per EstimoteScanningSdkComponent instance.
 */
package com.estimote.scanning_sdk.dagger

import javax.inject.Scope

@Retention(AnnotationRetention.RUNTIME)
@Scope
annotation class EstimoteScanningSdkScope
