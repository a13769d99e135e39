package com.lorleria.utils;

public final class R {
    private R() {
    }
}
