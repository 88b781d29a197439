package com.obdevia.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
