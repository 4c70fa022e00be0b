/*
 * Dagger module that supplies its constructor's Context, the application context in Dagger.kt, to
 * every binding that needs a Context.
 */
package com.estimote.scanning_plugin.dagger

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

import dagger.Module
import dagger.Provides

@Module
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteScanningSdkModule(private val context: Context) {

    @Provides
    fun provideContext(): Context {
        return context
    }
}
