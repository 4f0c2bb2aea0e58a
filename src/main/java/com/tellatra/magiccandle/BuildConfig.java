package com.tellatra.magiccandle;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
