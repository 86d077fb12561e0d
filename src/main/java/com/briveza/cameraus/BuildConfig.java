package com.briveza.cameraus;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
