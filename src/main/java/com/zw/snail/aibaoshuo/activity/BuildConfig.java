package com.zw.snail.aibaoshuo.activity;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
