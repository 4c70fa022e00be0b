/*
 * Single-method callback that maps an F input to a T result.
 */
package com.estimote.apps.main.utils;

public interface Function<F, T> {

    T apply(F input);
}
