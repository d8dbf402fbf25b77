package com.tortavel.udisco;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
