/*
 * Holds one page of results with its number and the total page count.
 */
package com.estimote.android_ketchup.rx_goodness

data class Page<out T>(val pageNumber: Int, val totalPages: Int, val data: List<T>)
