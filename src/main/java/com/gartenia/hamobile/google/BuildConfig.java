package com.gartenia.hamobile.google;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
