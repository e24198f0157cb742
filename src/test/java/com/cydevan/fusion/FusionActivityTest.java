/*
 * Builds the launcher activity and checks that creating it makes it the global activity. A
 * listener then hears start, resume, focus, an activity result, a new intent, pause and destroy,
 * and the test checks each call it received, in order.
 */
package com.cydevan.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FusionActivityTest {
    @Test
    public void launcherActivityIsGlobalAndPassesItsLifecycleOn() {
        final List<String> heard = new ArrayList<String>();
        final IActivityListener listener = new IActivityListener() {
            public void onActivate(boolean activate) { heard.add("activate " + activate); }
            public void onActivityResult(int requestCode, int resultCode, Intent intent) { heard.add("result " + requestCode + " " + resultCode); }
            public void onDestroy() { heard.add("destroy"); }
            public void onNewIntent(Intent intent) { heard.add("intent"); }
            public boolean onOpenUrl(String url) { heard.add("url " + url); return true; }
            public void onPause() { heard.add("pause"); }
            public void onResume() { heard.add("resume"); }
        };
        final ActivityController<FusionActivity> controller = Robolectric.buildActivity(FusionActivity.class).create();
        // create alone is enough for Globals to hold the activity.
        assertSame(controller.get(), Globals.getActivity());
        Globals.registerActivityListener(listener);

        // The listener is registered after create, so it hears no creation. start and visible add
        // nothing to the list, and window focus gives "activate true".
        controller.start().resume().visible().windowFocusChanged(true);
        shadowOf(controller.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        // A VIEW intent carrying a URL must reach onNewIntent and then onOpenUrl, in that order.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kakao1://exec?code=x"))).pause().destroy();
        Globals.unregisterActivityListener(listener);

        // The -1 in the result entry is Activity.RESULT_OK.
        assertEquals(List.of("resume", "activate true", "result 7 -1", "intent", "url kakao1://exec?code=x", "pause",
                "destroy"), heard);
    }
}
