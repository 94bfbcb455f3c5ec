package com.belnelia.photoweaver;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
