/*
 * Robolectric tests that drive Kakao's client calls against the fixture's server, then check both
 * what reached the server and what the response handler heard. Each test gets a fresh AppFixture
 * from start, signs a user in through it, and hands each call a new Answer. The test then waits on
 * that Answer for onComplete (what 1) or onError (what 2) before asserting status codes and server
 * state. Dialog tests find the shown dialog through Robolectric's shadows and drive its buttons,
 * key handling and web clients directly.
 */
package com.kakao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;

import com.cydevan.fusion.AppFixture;
import com.cydevan.fusion.FusionActivity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
    /**
     * Rebuilt in start and closed in stop around every test; the tests reach the activity and the
     * server through it.
     */
    private AppFixture app;
    /**
     * The 30 by 20 size is what the link-message test expects as imageWidth and imageHeight, and
     * the width the uploaded copy must decode to.
     */
    private final Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

    /// Keeps the last answer a request had.
    static class Answer extends KakaoResponseHandler {
        /**
         * what stays 0 until a callback runs, then is 1 for onComplete or 2 for onError. Since
         * await returns as soon as it is non-zero, a reused Answer would return at once on its old
         * value, so every call gets a new one.
         */
        int what, httpStatus, kakaoStatus;
        JSONObject result;

        Answer(Context context) {
            super(context);
        }

        protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
            keep(1, httpStatus, kakaoStatus, result);
        }

        protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            keep(2, httpStatus, kakaoStatus, result);
        }

        /**
         * A later callback overwrites everything, so only the most recent answer is kept.
         */
        private void keep(int what, int httpStatus, int kakaoStatus, JSONObject result) {
            this.what = what;
            this.httpStatus = httpStatus;
            this.kakaoStatus = kakaoStatus;
            this.result = result;
        }

        /**
         * Blocks through AppFixture.waitFor until either callback has run, and returns this so a
         * test can chain a field read onto the wait.
         */
        Answer await() {
            AppFixture.waitFor(() -> what != 0);
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        app = new AppFixture();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void linkMessageUploadsItsImageAndSendsItsAddressAndSize() throws Exception {
        final Kakao kakao = app.signedInKakao("alice@example.com", "alice-pw");
        // Copied into a HashMap because Map.of is immutable, and the test later puts other images
        // under the same key.
        final Map<String, Object> meta = new HashMap<String, Object>(Map.of("image", image, "title", "Hi"));
        final Answer sent = new Answer(app.activity);
        // Receiver 1002 is a friend of the signed-in user 1001 on the fixture's server, so the
        // link is delivered.
        kakao.sendLinkMessage(app.activity, sent, "1002", "t1", meta);
        assertEquals(1, sent.await().what);

        // The image reaches the server as a URL plus width and height; the bitmap itself is not
        // sent, which the false for has("image") checks.
        final JSONObject metainfo = app.server.messages.get(0).getJSONObject("metainfo");
        assertEquals(List.of(30, 20, "Hi", false), List.of(metainfo.get("imageWidth"), metainfo.get("imageHeight"),
                metainfo.get("title"), metainfo.has("image")));
        final String imageUrl = metainfo.getString("imageUrl");
        assertTrue(imageUrl.startsWith(Config.getMediaBaseUrl()));
        // Fetching the URL and decoding a 30-pixel width shows the uploaded bytes are this image.
        assertEquals(30, BitmapFactory.decodeStream(new URL(imageUrl).openStream()).getWidth());

        // The server keeps no image over 1024 pixels a side, and answers without a media_path.
        meta.put("image", Bitmap.createBitmap(1100, 2, Bitmap.Config.ARGB_8888));
        // The server's size check fails because 1100 is over 1024, so the client reports onError
        // with HTTP 200 and status -500.
        final Answer refused = new Answer(app.activity);
        kakao.sendLinkMessage(app.activity, refused, "1002", "t1", meta);
        assertEquals(List.of(2, 200, -500), List.of(refused.await().what, refused.httpStatus, refused.kakaoStatus));
        // Still one message: after the refused upload no link was sent.
        assertEquals(1, app.server.messages.size());

        // A failed upload reaches the caller as the server's error.
        app.server.tokens.clear();
        // The 30 by 20 image is put back, so only the revoked token can cause the failure that
        // follows.
        meta.put("image", image);
        final Answer signedOut = new Answer(app.activity);
        kakao.sendLinkMessage(app.activity, signedOut, "1002", "t1", meta);
        assertEquals(List.of(2, 401, -401), List.of(signedOut.await().what, signedOut.httpStatus, signedOut.kakaoStatus));
    }

    @Test
    public void storyPostStartsTheActivityOrShowsWhyTheUserCannot() throws Exception {
        final Answer posted = new Answer(app.activity);
        app.signedInKakao("alice@example.com", "alice-pw").startPostStoryActivity(app.activity, posted, FusionActivity.class, image, "My score");
        // The activity is not started at once, so the test polls for it before reading the intent.
        AppFixture.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        final Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(FusionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("My score", started.getStringExtra("EXTRA_POST_STRING"));
        // The bitmap is handed over as a non-empty file whose path rides in the intent.
        assertTrue(new File(started.getStringExtra("EXTRA_IMAGE_PATH")).length() > 0);

        final Kakao bob = app.signedInKakao("bob@example.com", "bob-pw");
        final Answer notStoryUser = new Answer(app.activity);
        // The server answers -21 for 1002, who is not a story user; the client turns that into
        // onError with -500 and shows an alert.
        bob.startPostStoryActivity(app.activity, notStoryUser, FusionActivity.class, image, "My score");
        assertEquals(List.of(2, -500), List.of(notStoryUser.await().what, notStoryUser.kakaoStatus));
        // The alert text must be the localized message for the server's -21, not for -500.
        assertEquals(KakaoMessage.getErrorMessage(-21, Locale.getDefault().getLanguage()),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        bob.logout(new Answer(app.activity));
        final Answer signedOut = new Answer(app.activity);
        // After logout the token is revoked, so the call fails with 401 and -401.
        bob.startPostStoryActivity(app.activity, signedOut, FusionActivity.class, image, "My score");
        assertEquals(List.of(2, 401, -401), List.of(signedOut.await().what, signedOut.httpStatus, signedOut.kakaoStatus));
    }

    @Test
    public void gameStartAndResultAreForwardedAndUpdateTheLeaderboardTime() throws Exception {
        final Kakao kakao = app.signedInKakao("alice@example.com", "alice-pw");
        final Answer started = new Answer(app.activity);
        kakao.startGame(started);
        // game_count is 1 because each test starts a new fixture.
        assertEquals(1, started.await().result.getInt("game_count"));
        assertTrue(AppPreferences.getInstance().getLeaderboardUpdatedAt() > 0);

        AppPreferences.getInstance().clearLeaderboard();
        // After clearLeaderboard, encryptWithUserId gives null; sendGameResult must still go
        // through from this cleared state and set the update time again.
        assertNull(AppPreferences.getInstance().encryptWithUserId("1200"));
        final Answer result = new Answer(app.activity);
        kakao.sendGameResult(result, 1200);
        // The server keeps the larger of the stored best score (0) and 1200.
        assertEquals(1200, result.await().result.getInt("best_score"));
        assertTrue(AppPreferences.getInstance().getLeaderboardUpdatedAt() > 0);
    }

    @Test
    public void resultDialogShowsAndReportsWhenClosed() throws Exception {
        final Answer closed = new Answer(app.activity);
        app.signedInKakao("alice@example.com", "alice-pw").showResultDialog(app.activity, closed);
        AppFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        final ResultDialog dialog = (ResultDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button must both report onComplete and dismiss the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, closed.await().what);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webDialogLoadsTheSignInPageGoesBackAndAnswersJavaScript() {
        final Answer canceled = new Answer(app.activity);
        // A Kakao that is not signed in, with its own redirect URI, so login opens the sign-in
        // page in a WebViewDialog.
        new Kakao(app.activity, AppFixture.APP_ID, AppFixture.SECRET, "kakao1://exec").login(app.activity, canceled);
        final WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        final ShadowWebView page = shadowOf(dialog.webView);
        // Built to match the loaded address exactly, trailing "&" included.
        final String url = Config.KT_AUTH_DOMAIN + "/oauth/authorize?client_id=" + AppFixture.APP_ID
                + "&redirect_uri=kakao1://exec&response_type=code&";
        assertEquals(url, page.getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test calls the client's callbacks itself:
        // onPageStarted must show a ProgressDialog and onPageFinished must hide it.
        page.getWebViewClient().onPageStarted(dialog.webView, url, null);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        page.getWebViewClient().onPageFinished(dialog.webView, url);
        assertFalse(progress.isShowing());

        final List<Boolean> answers = new ArrayList<Boolean>();
        // An alert's OK confirms the JsResult, which adds true.
        page.getWebChromeClient().onJsAlert(dialog.webView, url, "Hello", new JsResult(result -> answers.add(result.getResult())));
        click(AlertDialog.BUTTON_POSITIVE);
        page.getWebChromeClient().onJsConfirm(dialog.webView, url, "Sure?", new JsResult(result -> answers.add(result.getResult())));
        click(AlertDialog.BUTTON_POSITIVE);
        // Under Robolectric, cancel only marks the JsResult and adds nothing to answers, so the
        // declined confirm is checked through wasCancelled.
        final JsResult declined = new JsResult(result -> answers.add(result.getResult()));
        page.getWebChromeClient().onJsConfirm(dialog.webView, url, "Sure?", declined);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(true, true), answers);
        assertTrue(shadowOf(declined).wasCancelled());

        page.setCanGoBack(true);
        // With page history, back steps back in the page; without it, back closes the dialog and
        // login ends in onError with 200 and -500.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        page.setCanGoBack(false);
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(2, 200, -500), List.of(canceled.await().what, canceled.httpStatus, canceled.kakaoStatus));
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the test looks up the next
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
