/*
 * Stand-in for RxJava 1.1's own rx.internal.util.PlatformDependent, earlier on the class path: the original
 * probes android.os.Build$VERSION through the system class loader, where the test runner puts the
 * un-instrumented android-all jar, and dies under Robolectric. This one asks the caller's loader.
 */
package rx.internal.util;

public final class PlatformDependent {

    public static final int ANDROID_API_VERSION_IS_NOT_ANDROID = 0;

    private static final int ANDROID_API_VERSION = resolveAndroidApiVersion();

    private PlatformDependent() {
    }

    public static boolean isAndroid() {
        return ANDROID_API_VERSION != ANDROID_API_VERSION_IS_NOT_ANDROID;
    }

    public static int getAndroidApiVersion() {
        return ANDROID_API_VERSION;
    }

    private static int resolveAndroidApiVersion() {
        try {
            return (Integer) Class.forName("android.os.Build$VERSION", true, PlatformDependent.class.getClassLoader())
                    .getField("SDK_INT").get(null);
        } catch (Throwable e) {
            return ANDROID_API_VERSION_IS_NOT_ANDROID;
        }
    }
}
