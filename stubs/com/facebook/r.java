// Stand-in for the share SDK's set-up entry point: keeps the context and the app id.
package com.facebook;

import android.content.Context;

public final class r {
    private static Context context;
    private static String applicationId;

    public static void a(Context appContext) {
        context = appContext;
    }

    public static void a(String appId) {
        applicationId = appId;
    }
}
