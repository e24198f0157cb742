/*
 * Base for ad networks. Construction registers the instance as an activity listener, and the
 * activity's destroy unregisters it. Subclasses supply configure, showAd, pause and destroy, and
 * also the onResume and onPause callbacks, which the base leaves open.
 */
package com.cydevan.skynest;

import android.content.Intent;

import com.cydevan.fusion.Globals;
import com.cydevan.fusion.IActivityListener;

/**
 * An ad network as the native engine drives it. Each instance hears the launcher activity's
 * resume and pause from its creation until the activity is destroyed; the engine hands in the
 * listener that hears the ads.
 */
abstract class AdsSdkBase implements IActivityListener {
    interface Listener {
        void onAdReady(boolean ready);

        void onAdShown();

        /// result is 2 when the ad was watched to its end and 0 when it was skipped.
        void onAdHidden(int result);
    }

    /**
     * Package-visible so the engine can hand in its listener; null until it does.
     */
    Listener listener;

    AdsSdkBase() {
        // From here until onDestroy, the instance hears every lifecycle callback of the activity.
        Globals.registerActivityListener(this);
    }

    abstract void configure(String cfg);

    abstract void showAd();

    abstract void pause();

    abstract void destroy();

    @Override
    public void onActivate(boolean activate) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onDestroy() {
        // After this no further callbacks reach the instance, so the next activity needs a new
        // instance.
        Globals.unregisterActivityListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public boolean onOpenUrl(String url) {
        return false;
    }
}
