package com.velriria.letwee;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
