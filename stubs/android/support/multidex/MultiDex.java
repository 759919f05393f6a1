// Stand-in for the support library's MultiDex: one JVM class path, nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
