package com.estimote.internal_plugins_api;

public final class R {
    private R() {

    }
}
