package com.xl.lib;

public final class R {

    private R() {
    }
}
