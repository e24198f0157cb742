/*
 * Static state shared between FusionActivity, which writes activity and walks listeners, and the
 * components that register with it.
 */
package com.cydevan.fusion;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running launcher activity and the listeners that hear its lifecycle. Listeners may register
 * or unregister while a callback is being passed on.
 */
public class Globals
{
    /**
     * Null until the first onCreate and again after that instance's onDestroy.
     */
    static Activity activity;
    static final List<IActivityListener> listeners = new CopyOnWriteArrayList<IActivityListener>();

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Duplicates are kept: a listener added twice hears each callback twice, and one remove takes
     * out only one copy.
     */
    public static void registerActivityListener(IActivityListener listener) {
        listeners.add(listener);
    }

    public static void unregisterActivityListener(IActivityListener listener) {
        listeners.remove(listener);
    }
}
