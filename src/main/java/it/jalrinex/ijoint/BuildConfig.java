package it.jalrinex.ijoint;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
