/*
 * Empty Application base class that XStreamApp extends; it adds no behaviour.
 */
package com.normevan;

import android.app.Application;

public class BaseApplication extends Application {
}
