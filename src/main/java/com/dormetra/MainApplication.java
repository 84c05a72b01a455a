/*
 * Application that gives the React Native host NotificationHandlerPackage alongside the core
 * package and makes a NotificationHandler at process start.
 */
package com.dormetra;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    public static MainApplication mainApplication;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // MainReactPackage supplies the core modules; NotificationHandlerPackage adds the call
            // module.
            return Arrays.asList(new MainReactPackage(), new NotificationHandlerPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /**
     * Runs once per process, before any activity, service or React context exists, so the handler
     * made here comes before any that the package makes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mainApplication = this;
        // services started without JS still find NotificationHandler.instance
        new NotificationHandler(this).createNotificationChannel();
    }
}
