package nl.fenravo.wugly;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
