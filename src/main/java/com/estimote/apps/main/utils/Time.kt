/*
 * Turns a duration or a date into short display text.
 */
package com.estimote.apps.main.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

fun Long.toHumanReadableInterval(timeUnit: TimeUnit): String {
    val days = timeUnit.toDays(this)
    val hours = timeUnit.toHours(this) - TimeUnit.DAYS.toHours(days)
    // Each unit drops what larger units covered and seconds are discarded, so 90061 seconds gives
    // "1d 1h 1m" and under a minute gives an empty string.
    val minutes = timeUnit.toMinutes(this) - TimeUnit.HOURS.toMinutes(hours) - TimeUnit.DAYS.toMinutes(days)

    return sequenceOf(
        if (days >= 1) "${days}d" else "",
        if (hours >= 1) "${hours}h" else "",
        if (minutes >= 1) "${minutes}m" else ""
    )
        .filter { it.isNotEmpty() }
        .joinToString(" ")
}

fun Date.toHumanReadableDate(): String {
    val simpleDateFormat = SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.UK)
    return simpleDateFormat.format(this)
}
