// Stand-in for the share SDK's set-up entry point: keeps the context and the app id.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;
    private static String applicationId;

    public static void sdkInitialize(Context appContext) {
        context = appContext;
    }

    public static void setApplicationId(String appId) {
        applicationId = appId;
    }
}
