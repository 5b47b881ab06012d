package com.example.waterfall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
