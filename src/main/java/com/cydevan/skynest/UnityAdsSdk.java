/*
 * Connects the UnityAds SDK to the AdsSdkBase contract and reports readiness, showing and hiding
 * to the base class's listener. UnityAds is initialised only once, with one static SdkListener,
 * and each callback is forwarded to whichever UnityAdsSdk is currently registered as its owner.
 * Later instances register themselves as owner instead of initialising again. When such an
 * instance finds no ad available, a 60-second watchdog reports not-ready unless a fetch completes
 * or destroy runs first. onShow saves the activity's requested orientation, and onHide,
 * onVideoCompleted and onResume restore it; adShowing makes onAdHidden fire at most once per
 * showing.
 */
package com.cydevan.skynest;

import android.os.Handler;
import android.util.Log;

import com.cydevan.fusion.Globals;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import org.json.JSONException;
import org.json.JSONObject;

class UnityAdsSdk extends AdsSdkBase implements IUnityAdsListener {
    private static final String TAG = "UnityAdsSdk";
    /**
     * 60,000 ms.
     */
    private static final int WATCHDOG_TIMEOUT = 1000 * 60; // 60 secs

    // Forwards the UnityAds callbacks to the currently registered owner.
    private class SdkListener implements IUnityAdsListener {
        private UnityAdsSdk m_owner = null;

        public void setOwner(UnityAdsSdk owner) {
            // Expects the previous owner to have been removed through removeOwner or
            // setActiveOwner(null) first.
            assert m_owner == null;
            m_owner = owner;
        }

        public void onHide() {
            if (m_owner != null) {
                m_owner.onHide();
            } else {
                if (!UnityAds.canShow() || !UnityAds.canShowAds())
                    onFetchFailed();
            }
        }

        public void removeOwner(UnityAdsSdk owner) {
            // Clears the owner only when the caller is the current owner, so destroying an older
            // instance does not detach a newer one.
            if (m_owner == owner)
                m_owner = null;
        }

        public void onVideoCompleted(String rewardItemKey, boolean skipped) {
            if (m_owner != null)
                m_owner.onVideoCompleted(rewardItemKey, skipped);
        }

        public void onVideoStarted() {
            if (m_owner != null)
                m_owner.onVideoStarted();
        }

        public void onShow() {
            if (m_owner != null)
                m_owner.onShow();
        }

        public void onResume() {
            if (m_owner != null)
                m_owner.onResume();
        }

        public void onPause() {
            if (m_owner != null)
                m_owner.onPause();
        }

        public void onFetchFailed() {
            if (m_owner != null)
                m_owner.onFetchFailed();
        }

        public void onFetchCompleted() {
            if (m_owner != null)
                m_owner.onFetchCompleted();
        }

        public void setActiveOwner(UnityAdsSdk owner) {
            // Unlike setOwner, this has no precondition, and null is allowed so callbacks are
            // dropped after an ad is hidden.
            m_owner = owner;
        }
    }

    /**
     * Static because UnityAds.init receives a listener only once, so all instances must share this
     * one.
     */
    private static SdkListener m_sdkListener = null;

    /**
     * Non-null only while the readiness watchdog is pending.
     */
    private Handler handler;
    private String zoneId;
    private boolean adShowing;
    private int savedOrientation;

    @Override
    void configure(String cfg) {
        String gameId = null;
        // Parse errors are swallowed, and a missing key leaves its value null. For example,
        // {"appId":"x"} with no zoneId is logged as invalid, and the method returns without
        // touching the SDK.
        try {
            JSONObject json = new JSONObject(cfg);
            if (json.has("appId"))
                gameId = json.getString("appId");
            if (json.has("zoneId"))
                zoneId = json.getString("zoneId");
        } catch (JSONException ex) {
        }

        if (gameId == null || zoneId == null) {
            Log.e(TAG, "Invalid configuration");
            return;
        }

        if (m_sdkListener == null) {
            m_sdkListener = new SdkListener();
            m_sdkListener.setOwner(this);
            UnityAds.init(Globals.getActivity(), gameId, m_sdkListener);
        } else {
            m_sdkListener.setOwner(this);

            // The SDK is already initialised here, so an available ad is reported ready at once
            // rather than waiting for a fetch callback.
            if (UnityAds.canShow() && UnityAds.canShowAds()) {
                onFetchCompleted();
            } else {
                handler = new Handler();
                // Cancelled by onFetchCompleted() or destroy(), which clear this handler's callbacks.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared so that a later destroy or onFetchCompleted does not act on a
                        // watchdog that has already fired.
                        handler = null;
                        if (listener != null)
                            listener.onAdReady(false);
                    }
                }, WATCHDOG_TIMEOUT);
            }
        }
    }

    @Override
    void showAd() {
        // Returns without any listener callback when no ad is available.
        if (!UnityAds.canShow() || !UnityAds.canShowAds())
            return;
        // Sends the show, hide and video callbacks that follow to this instance.
        m_sdkListener.setActiveOwner(this);
        UnityAds.setZone(zoneId);
        UnityAds.show();
    }

    @Override
    void pause() {
    }

    @Override
    void destroy() {
        if (m_sdkListener != null)
            m_sdkListener.removeOwner(this);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFetchCompleted() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (listener != null)
            listener.onAdReady(true);
    }

    @Override
    public void onFetchFailed() {
        if (listener != null)
            listener.onAdReady(false);
    }

    @Override
    public void onResume() {
        // Points the SDK at the current activity again after a resume.
        UnityAds.changeActivity(Globals.getActivity());
        Globals.getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onShow() {
        adShowing = true;
        if (listener != null)
            listener.onAdShown();
        savedOrientation = Globals.getActivity().getRequestedOrientation();
    }

    @Override
    public void onHide() {
        // adShowing stops a second onAdHidden when onVideoCompleted has already reported the hide
        // for this showing.
        if (listener != null && adShowing)
            listener.onAdHidden(2);
        adShowing = false;
        // This instance is still the active owner at this point, so the fetch failure reaches its
        // listener. Calling it after setActiveOwner(null) would drop the call.
        if (!UnityAds.canShow() || !UnityAds.canShowAds())
            m_sdkListener.onFetchFailed();
        m_sdkListener.setActiveOwner(null);
        Globals.getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // A skipped video reports 0 and a completed one reports 2, the same value onHide uses.
        if (listener != null && adShowing)
            listener.onAdHidden(skipped ? 0 : 2);
        adShowing = false;
        Globals.getActivity().setRequestedOrientation(savedOrientation);
    }
}
