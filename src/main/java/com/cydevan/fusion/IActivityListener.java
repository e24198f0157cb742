/*
 * Receives FusionActivity's lifecycle callbacks, once per registered copy of the listener.
 */
package com.cydevan.fusion;

import android.content.Intent;

/**
 * Hears the launcher activity's lifecycle once registered with Globals.registerActivityListener.
 */
public interface IActivityListener
{
    /**
     * activate is the focus flag from onWindowFocusChanged.
     */
    void onActivate(boolean activate);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onDestroy();

    void onNewIntent(Intent intent);

    /**
     * FusionActivity ignores the returned value.
     */
    boolean onOpenUrl(String url);

    void onPause();

    void onResume();
}
