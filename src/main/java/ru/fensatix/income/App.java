/*
 * Application subclass whose startup adds nothing beyond calling super.
 */
package ru.fensatix.income;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
