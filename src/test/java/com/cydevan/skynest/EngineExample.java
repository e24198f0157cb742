/*
 * A single test runs the app end to end and prints each result. It starts an AppFixture, renders
 * text and counts its drawn pixels, then configures and shows an ad. It then logs in to KakaoTalk
 * on the web dialog, fetches the profile and friends, and sends an invite. Each stage waits on the
 * size of heard, which counts the listener calls so far, so the stages run strictly one after
 * another.
 */
package com.cydevan.skynest;

import android.graphics.Color;
import android.graphics.Typeface;

import com.cydevan.fusion.AppFixture;
import com.cydevan.fusion.Globals;
import com.cydevan.fusion.SystemFontRenderer;
import com.cydevan.skynest.socialnetwork.KakaoTalkService;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUser;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUserList;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUserProfile;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialAppRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetFriendsRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetUserProfileRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example: it plays the native engine's part. It starts the launcher activity beside
 * the Kakao server stand-in, then renders text, shows an ad and uses KakaoTalk as the engine does,
 * printing each result as it comes. The README's start command runs it; its test command does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineExample {
    /**
     * Filled by both the ad and the login callbacks; each wait compares its size with the number
     * of events expected up to that point.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void run() throws Exception {
        final AppFixture app = new AppFixture();
        System.out.println("Launcher activity " + Globals.getActivity() + ", Kakao server at " + app.server.url());

        final SystemFontRenderer font = new SystemFontRenderer("sans-serif", 32, Color.WHITE, 2, Color.BLACK, Typeface.BOLD);
        final int[] pixels = font.drawString("Hello, KakaoTalk");
        int drawn = 0;
        for (int pixel : pixels)
            drawn += pixel != 0 ? 1 : 0;
        System.out.println("Text \"Hello, KakaoTalk\": " + font.getWidth("Hello, KakaoTalk") + "x" + font.getHeight("Hello, KakaoTalk")
                + " with a 2 px outline in " + pixels.length + " pixels, " + drawn + " drawn; ascender " + font.getAscender()
                + ", descender " + font.getDescender() + ", leading " + font.getLeading());

        final UnityAdsSdk ads = new UnityAdsSdk();
        ads.listener = new AdsSdkBase.Listener() {
            public void onAdReady(boolean ready) { hear("Ad ready: " + ready); }
            public void onAdShown() { hear("Ad shown"); }
            public void onAdHidden(int result) { hear("Ad hidden with " + result); }
        };
        ads.configure("{\"appId\":\"1003\",\"zoneId\":\"video\"}");
        // configure brings exactly one event, the ready report.
        AppFixture.waitFor(() -> heard.size() == 1);
        ads.showAd();
        // showAd adds three more: shown, hidden, and a second ready report.
        AppFixture.waitFor(() -> heard.size() == 4);
        ads.destroy();

        // Set before the service is made, because its constructor rejects a missing secret.
        KakaoTalkService.CLIENT_SECRET = AppFixture.SECRET;
        final KakaoTalkService kakao = new KakaoTalkService(app.activity);
        // The callback ignores userId and prints only validity; its call is the fifth entry in
        // heard.
        kakao.login((userId, isValid) -> hear("KakaoTalk login valid: " + isValid), null);
        // Plays the user's part on the sign-in dialog that the login opened.
        AppFixture.signInOnDialog("alice@example.com", "alice-pw");
        AppFixture.waitFor(() -> heard.size() == 5);

        // Each request waits through AppFixture.request until the service answers.
        final SocialUserProfile me = (SocialUserProfile) AppFixture.request(kakao, new SocialGetUserProfileRequest()).object();
        System.out.println("Profile: " + me.userId() + " " + me.name() + ", app " + me.appId() + ", " + me.customParams());
        final SocialServiceResponse friends = AppFixture.request(kakao, new SocialGetFriendsRequest(SocialGetFriendsRequest.RequestType.FULL_PROFILE));
        for (SocialUser friend : ((SocialUserList) friends.object()).users())
            System.out.println("Friend: " + friend.userId() + " " + friend.name() + ", " + friend.customParams());
        final SocialServiceResponse invite = AppFixture.request(kakao, new SocialAppRequest(new String[] { "1002" }, "Beat my score!",
                Map.of("templateID", "invite", "score", "4200")));
        // A null error means the invite went out; otherwise its error code is printed.
        System.out.println("Invite to 1002: " + (invite.error() == null ? "sent" : invite.error().code()) + ", server says "
                + invite.socialNetworkReturnCode() + " " + invite.socialNetworkMessage());
        app.close();
    }

    private void hear(String line) {
        heard.add(line);
        System.out.println(line);
    }
}
