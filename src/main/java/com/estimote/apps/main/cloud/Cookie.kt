/*
 * Reads the stored auth cookie from the private estimote SharedPreferences file, falling back to
 * the given default.
 */
package com.estimote.apps.main.cloud

import android.content.Context

private val SHARED_PREFS_NAME = "estimote"
private val AUTH_COOKIE_PREF = "auth_cookie"
private const val AUTH_USER_PREF = "auth_user"

fun getEstimoteUserCookieAuth(context: Context): String? {
    return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(AUTH_COOKIE_PREF, "")
}
