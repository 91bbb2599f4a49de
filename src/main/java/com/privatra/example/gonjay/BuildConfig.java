package com.privatra.example.gonjay;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
