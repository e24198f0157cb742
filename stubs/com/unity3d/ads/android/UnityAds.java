// Stand-in for the Unity Ads SDK 1.x, an ad service that no registry serves. It plays no video:
// init "fetches" one ad for a non-empty game id, show plays it through the listener's callbacks
// and uses it up. Only the members UnityAdsSdk calls.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class UnityAds {
    private static IUnityAdsListener listener;
    private static Activity activity;
    private static String zone;
    private static boolean ready;

    public static void init(Activity currentActivity, final String gameId, IUnityAdsListener adsListener) {
        activity = currentActivity;
        listener = adsListener;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ready = !TextUtils.isEmpty(gameId);
                if (ready)
                    listener.onFetchCompleted();
                else
                    listener.onFetchFailed();
            }
        });
    }

    public static boolean canShow() {
        return ready && activity != null;
    }

    public static boolean canShowAds() {
        return ready;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static void changeActivity(Activity currentActivity) {
        activity = currentActivity;
    }

    /// onShow and onVideoStarted come at once; the video ends, unskipped, on the main looper.
    public static void show() {
        ready = false;
        listener.onShow();
        listener.onVideoStarted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onVideoCompleted(zone, false);
                listener.onHide();
            }
        });
    }
}
