/*
 * Tests KakaoTalkService against the KakaoServer that AppFixture starts, with a fresh fixture for
 * each test and a service made after CLIENT_SECRET is set. Logins report through loginCallback
 * into logins. Requests go through AppFixture.request. The tests look straight into the server's
 * tokens, appUsers and messages, and into the stored preferences, to check what actually arrived
 * and what was kept.
 */
package com.cydevan.skynest.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.cydevan.fusion.AppFixture;
import com.cydevan.fusion.FusionActivity;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUser;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUserList;
import com.cydevan.skynest.socialnetwork.SocialServiceObject.SocialUserProfile;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialAppRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetFriendsRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetFriendsRequest.RequestType;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest.SocialGetUserProfileRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse.Error.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KakaoTalkServiceTest {
    private AppFixture app;
    private KakaoTalkService service;
    private final List<String> logins = new ArrayList<String>();
    /**
     * Adds one entry per login callback: the user id followed by the validity flag.
     */
    private final LoginCallback loginCallback = (userId, isValid) -> logins.add(userId + isValid);

    @Before
    public void start() throws Exception {
        app = new AppFixture();
        KakaoTalkService.CLIENT_SECRET = AppFixture.SECRET;
        service = new KakaoTalkService(app.activity);
    }

    @After
    public void stop() {
        app.close();
    }

    private void signIn(String email, String password) throws Exception {
        service.login(loginCallback, null);
        AppFixture.signInOnDialog(email, password);
        // Waits only for the first callback, whatever it reports.
        AppFixture.waitFor(() -> !logins.isEmpty());
    }

    private SocialServiceResponse request(SocialServiceRequest request) {
        return AppFixture.request(service, request);
    }

    private String storedToken() {
        // Mode 0 is Context.MODE_PRIVATE; the token reads null once it has been cleared.
        final SharedPreferences stored = app.activity.getSharedPreferences("cydevan.kakao.auth.pref.key", 0);
        return stored.getString("access_token", null);
    }

    /**
     * Creating one makes it the global activity, as FusionActivityTest shows for FusionActivity,
     * so a service made afterwards meets another package name even when it is given app.activity.
     */
    public static class OtherPackageActivity extends FusionActivity {
        @Override
        public String getPackageName() {
            return "com.example.other";
        }
    }

    @Test
    public void creationChecksSecretAndAppIdAndRestoresStoredTokens() throws Exception {
        signIn("alice@example.com", "alice-pw");
        // A second service reads back the tokens the first sign-in stored.
        assertTrue(new KakaoTalkService(app.activity).isLoggedIn());

        Robolectric.buildActivity(OtherPackageActivity.class).create();
        // The failure message names clientId.
        assertTrue(assertThrows(SocialServiceExceptions.class, () -> new KakaoTalkService(app.activity)).getMessage().contains("clientId"));
        // start sets the secret again before each test, so clearing it here touches no other test.
        KakaoTalkService.CLIENT_SECRET = null;
        assertTrue(assertThrows(SocialServiceExceptions.class, () -> new KakaoTalkService(app.activity)).getMessage().contains("ClientSecret"));
    }

    @Test
    public void webSignInStoresTokensAndLogsIn() throws Exception {
        assertFalse(service.isLoggedIn());
        signIn("alice@example.com", "alice-pw");
        assertEquals(List.of("true"), logins);
        assertTrue(service.isLoggedIn());
        // The server's token map ties the stored access token to 1001, the signed-in user's id.
        assertEquals("1001", app.server.tokens.get(storedToken()));
    }

    @Test
    public void secondLoginIsRefusedAndBackCancelsTheFirst() {
        service.login(loginCallback, null);
        // A second login while one is open is refused at once with false, and the first stays
        // open.
        service.login(loginCallback, null);
        assertEquals(List.of("false"), logins);

        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Back on the sign-in dialog cancels the first login, which reports false as well.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFixture.waitFor(() -> logins.size() == 2);
        assertEquals(List.of("false", "false"), logins);
        assertFalse(service.isLoggedIn());
    }

    @Test
    public void appSignInEndsWhenTheActivityResumes() throws Exception {
        final PackageInfo kakaoTalk = new PackageInfo();
        kakaoTalk.packageName = "com.kakao.talk";
        kakaoTalk.applicationInfo = new ApplicationInfo();
        kakaoTalk.applicationInfo.packageName = kakaoTalk.packageName;
        // With a package named com.kakao.talk installed, login goes to that app through
        // startActivityForResult instead of the web dialog.
        shadowOf(app.activity.getPackageManager()).installPackage(kakaoTalk);

        service.login(loginCallback, null);
        final IntentForResult asked = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals("com.kakao.talk", asked.intent.getPackage());
        // The test signs in on the page in the intent's data and hands the redirect back as the
        // activity's result.
        final String redirect = AppFixture.signIn(asked.intent.getDataString(), "alice@example.com", "alice-pw");
        shadowOf(app.activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent(null, Uri.parse(redirect)));
        // The result alone does not finish the login.
        assertTrue(logins.isEmpty());

        // The login only completes once the activity resumes.
        app.controller.pause().resume();
        AppFixture.waitFor(() -> !logins.isEmpty());
        assertEquals(List.of("true"), logins);
        assertTrue(service.isLoggedIn());

        service.logout();
        service.login(loginCallback, null);
        // After logout, a cancelled result ends the next login with false.
        shadowOf(app.activity).receiveResult(shadowOf(app.activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        AppFixture.waitFor(() -> logins.size() == 2);
        assertEquals("false", logins.get(1));
    }

    @Test
    public void logoutClearsStoredTokensAndEndsTheSessionOnTheServer() throws Exception {
        signIn("alice@example.com", "alice-pw");
        final String token = storedToken();
        // Local tokens go at once, but the server drops the session later, hence the wait.
        service.logout();
        assertFalse(service.isLoggedIn());
        assertNull(storedToken());
        AppFixture.waitFor(() -> !app.server.tokens.containsKey(token));
    }

    @Test
    public void unregisterClearsStoredTokensAndLeavesTheApp() throws Exception {
        signIn("alice@example.com", "alice-pw");
        assertTrue(app.server.appUsers.contains("1001"));
        service.unregister();
        assertNull(storedToken());
        // The wait covers both the app membership and every token of that user.
        AppFixture.waitFor(() -> !app.server.appUsers.contains("1001") && !app.server.tokens.containsValue("1001"));
    }

    @Test
    public void userProfileCarriesAppIdCustomParamsAndTheServersCode() throws Exception {
        signIn("alice@example.com", "alice-pw");
        final SocialServiceResponse response = request(new SocialGetUserProfileRequest());
        final SocialUserProfile profile = (SocialUserProfile) response.object();
        assertNull(response.error());
        assertEquals("1001", profile.userId());
        assertEquals("Alice", profile.name());
        assertEquals(AppFixture.APP_ID, profile.appId());
        assertEquals(storedToken(), profile.accessToken());
        // customParams values are strings.
        assertEquals("0", profile.customParams().get("message_blocked"));
        assertEquals("1", profile.customParams().get("supported_device"));
        // The return code 0 and the message "ok" come from the server's answer.
        assertEquals(0, response.socialNetworkReturnCode());
        assertEquals("ok", response.socialNetworkMessage());
    }

    @Test
    public void friendsListAppFriendsFirstInFullOrAsIdsOnly() throws Exception {
        signIn("alice@example.com", "alice-pw");
        final List<SocialUser> full = ((SocialUserList) request(new SocialGetFriendsRequest(RequestType.FULL_PROFILE)).object()).users();
        // With FULL_PROFILE the friends come in the server's order, app friends first, with name
        // and custom params.
        assertEquals(List.of("1002", "1003"), List.of(full.get(0).userId(), full.get(1).userId()));
        assertEquals("Carol", full.get(1).name());
        assertEquals("1", full.get(1).customParams().get("message_blocked"));

        final List<SocialUser> ids = ((SocialUserList) request(new SocialGetFriendsRequest(RequestType.ONLY_ID)).object()).users();
        assertEquals("1002", ids.get(0).userId());
        // ONLY_ID fills only the user id, so the name stays null.
        assertNull(ids.get(0).name());
    }

    @Test
    public void inviteSendsTemplateParamsToTheFirstFriendOnly() throws Exception {
        signIn("alice@example.com", "alice-pw");
        final SocialServiceResponse sent = request(new SocialAppRequest(new String[] { "1002", "1003" }, "Play!",
                Map.of("templateID", "t1", "score", "10")));
        assertNull(sent.error());
        assertEquals("sent", sent.socialNetworkMessage());
        // Of the two receivers, only the first gets a message.
        assertEquals(1, app.server.messages.size());
        final JSONObject message = app.server.messages.get(0);
        assertEquals("1002", message.getString("receiver_id"));
        assertEquals("t1", message.getString("template_id"));
        final JSONObject metainfo = message.getJSONObject("metainfo");
        // The message text becomes metainfo's "message" and the other params become metainfo
        // entries, while templateID is taken out and sent as template_id.
        assertEquals(List.of("Play!", "10", false), List.of(metainfo.get("message"), metainfo.get("score"), metainfo.has("templateID")));

        final SocialServiceResponse refused = request(new SocialAppRequest(new String[] { "1004" }, "Play!", Map.of()));
        assertEquals(ErrorCode.SocialServiceErrorSendAppRequestFailed, refused.error().code());
        // A receiver the server refuses gives SendAppRequestFailed with return code -400; an empty
        // receiver array fails with the same code.
        assertEquals(-400, refused.socialNetworkReturnCode());
        assertEquals(ErrorCode.SocialServiceErrorSendAppRequestFailed,
                request(new SocialAppRequest(new String[0], "Play!", Map.of())).error().code());
    }

    @Test
    public void requestsAreRefusedWithTheirErrorCodes() throws Exception {
        // The login check comes before the request type is looked at.
        assertEquals(ErrorCode.SocialServiceErrorNotLoggedIn, request(new SocialGetUserProfileRequest()).error().code());
        signIn("alice@example.com", "alice-pw");
        // A plain SocialServiceRequest is of no supported kind.
        assertEquals(ErrorCode.SocialServiceErrorUnsupportedRequest, request(new SocialServiceRequest()).error().code());

        // Clearing the server's tokens leaves the stored token unknown, so the friends request
        // fails with GetFailed and carries no object.
        app.server.tokens.clear();
        final SocialServiceResponse failed = request(new SocialGetFriendsRequest(RequestType.FULL_PROFILE));
        assertEquals(ErrorCode.SocialServiceErrorGetFailed, failed.error().code());
        assertNull(failed.object());
    }
}
