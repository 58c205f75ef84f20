package com.gardetia.club_7po;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
