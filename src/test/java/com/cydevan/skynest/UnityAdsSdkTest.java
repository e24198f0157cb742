/*
 * Tests UnityAdsSdk inside a running launcher activity, through its listener. It covers which
 * configurations report ready, how hiding reports a watched or a skipped video, and that the
 * requested orientation comes back. It also covers the one-minute not-ready report for a later
 * instance. Each test first clears the static m_sdkListener by reflection and closes its activity
 * afterwards, so no state carries over between tests.
 */
package com.cydevan.skynest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.cydevan.fusion.FusionActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsSdkTest {
    /**
     * The one configuration here that reports ready; one without zoneId, or text that is not JSON,
     * reports nothing.
     */
    private static final String VALID = "{\"appId\":\"1003\",\"zoneId\":\"video\"}";
    private final List<String> heard = new ArrayList<String>();
    private ActivityController<FusionActivity> app;

    @Before
    public void start() throws Exception {
        // The SDK is initialised once a process; each test is a new process here.
        final java.lang.reflect.Field sdk = UnityAdsSdk.class.getDeclaredField("m_sdkListener");
        sdk.setAccessible(true);
        // The field is static, so set takes a null target.
        sdk.set(null, null);
        app = Robolectric.buildActivity(FusionActivity.class).setup();
    }

    @After
    public void stop() {
        app.pause().stop().destroy();
    }

    private UnityAdsSdk configured(String cfg) {
        final UnityAdsSdk ads = new UnityAdsSdk();
        ads.listener = new AdsSdkBase.Listener() {
            public void onAdReady(boolean ready) { heard.add("ready " + ready); }
            public void onAdShown() { heard.add("shown"); }
            public void onAdHidden(int result) { heard.add("hidden " + result); }
        };
        ads.configure(cfg);
        // Running the main looper lets posted callbacks report before the instance is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ads;
    }

    @Test
    public void onlyAValidConfigurationReportsReady() {
        configured("{\"appId\":\"1003\"}");
        configured("not json");
        // Invalid configurations stay silent: neither ready true nor ready false.
        assertEquals(List.of(), heard);
        configured(VALID);
        assertEquals(List.of("ready true"), heard);
    }

    @Test
    public void watchedAdIsHiddenOnceWithTwoAndTheOrientationComesBack() {
        app.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final UnityAdsSdk ads = configured(VALID);
        ads.showAd();
        // A landscape request made while the ad shows is undone when it hides; a watched video
        // reports hidden 2, then ready false.
        app.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ready true", "shown", "hidden 2", "ready false"), heard);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.get().getRequestedOrientation());

        app.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A later landscape request is also put back to portrait on resume.
        app.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.get().getRequestedOrientation());
    }

    @Test
    public void skippedVideoIsHiddenWithZero() {
        final UnityAdsSdk ads = configured(VALID);
        ads.showAd();
        // Marking the video skipped makes the hide report 0 instead of 2.
        ads.onVideoCompleted("video", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ready true", "shown", "hidden 0", "ready false"), heard);
    }

    @Test
    public void laterInstanceWithNoAdReportsNotReadyAfterAMinuteUnlessDestroyed() {
        // The first instance shows its ad, and its events are cleared, before the second is
        // configured.
        configured(VALID).showAd();
        shadowOf(Looper.getMainLooper()).idle();
        heard.clear();

        final UnityAdsSdk second = configured(VALID);
        // 59 seconds pass with no report, and the 60th second brings ready false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(List.of(), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("ready false"), heard);

        // Destroying an instance before its minute is up drops its pending report: neither the
        // second instance nor a third one destroyed at once adds a line in the next 60 seconds.
        second.destroy();
        configured(VALID).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(List.of("ready false"), heard);
    }
}
