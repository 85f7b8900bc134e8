package com.zaldenia.playads;

/**
 * Collection of automatically generate compile time constants.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
}
