/*
 * Callback that a queued command calls to report that it has finished.
 */
package com.estimote.drakkar.internals

typealias TaskFinishedCompletable = () -> Unit
