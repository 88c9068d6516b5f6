package com.selrirex.milkproduction;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
