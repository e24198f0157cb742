/*
 * Forwards the launcher activity's lifecycle to the listeners kept in Globals and keeps
 * Globals.activity pointing at the live instance. Each callback calls super first and then walks
 * Globals.listeners in registration order. onDestroy is the exception: it tells the listeners
 * first, then clears the reference, then calls super.
 */
package com.cydevan.fusion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity. It makes itself Globals.getActivity() and passes its lifecycle to every
 * registered IActivityListener.
 */
public class FusionActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any listener callback runs, so listeners that read Globals.getActivity() from
        // onResume onward see this instance.
        Globals.activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActivityListener listener : Globals.listeners)
            listener.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IActivityListener listener : Globals.listeners)
            listener.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        for (IActivityListener listener : Globals.listeners)
            listener.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent rather than the one that
        // launched the activity.
        setIntent(intent);
        // Each listener hears onNewIntent and then, when the intent carries data, onOpenUrl with
        // its string form; the result of onOpenUrl is ignored.
        for (IActivityListener listener : Globals.listeners) {
            listener.onNewIntent(intent);
            if (intent.getData() != null)
                listener.onOpenUrl(intent.getData().toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (IActivityListener listener : Globals.listeners)
            listener.onActivate(hasFocus);
    }

    @Override
    protected void onDestroy() {
        // Listeners such as AdsSdkBase unregister inside this call; the list's iterator runs over
        // a snapshot, so removing a listener mid-loop throws nothing.
        for (IActivityListener listener : Globals.listeners)
            listener.onDestroy();
        // Cleared only if onCreate of a newer instance has not already replaced it.
        if (Globals.activity == this)
            Globals.activity = null;
        super.onDestroy();
    }
}
