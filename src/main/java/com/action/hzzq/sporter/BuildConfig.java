package com.action.hzzq.sporter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
