package mycity.zy.china;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
