/*
 * Load and access status of one details row.
 */
package com.estimote.apps.main.details;

public enum ItemState {
    DISCONNECTED,
    LOADING,
    READING,
    WRITING,
    READY,
    FAILURE,
    NOT_OWNER,
    NOT_LOGGED_IN
}
