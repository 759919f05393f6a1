// Stand-in for the analytics tracker type; analytics is not rebuilt.
package com.google.android.gms.analytics;

public class Tracker {
}
