/*
 * Process-wide static state shared across the app, including the application instance whose server
 * list BackendFetcher fills.
 */
package com.normevan;

public class AppConfig {
	public static XStreamApp app = null;
	public static String clientKey = "YOUR_CLIENT_KEY";
	public static String pendingMessage = "";
	public static String analyticsId = "YOUR_ANALYTICS_ID";
	public static com.google.android.gms.analytics.Tracker analyticsTracker = null;
}
