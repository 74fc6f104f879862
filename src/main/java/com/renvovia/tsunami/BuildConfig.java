package com.renvovia.tsunami;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
