package com.selnerio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
