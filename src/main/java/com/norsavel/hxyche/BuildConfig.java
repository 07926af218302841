package com.norsavel.hxyche;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
