package apps.free.jokes.in;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
