// Stand-in for the Unity Ads SDK 1.x, an ad service that no registry serves: the listener it
// reports to, with the callbacks UnityAdsSdk implements.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
