/*
 * Starts the app's launcher activity through Robolectric beside a KakaoServer whose address, as
 * start returns it, goes into the kakao.server property. The constructor's order matters: the
 * cached AppPreferences instance is cleared and the server started before the activity is set up.
 * The helpers drive the main looper until a condition holds: request and signedInKakao build on
 * waitFor. signInOnDialog builds on signIn, which posts the sign-in form over HTTP and hands the
 * redirect to the dialog's WebViewClient.
 */
package com.cydevan.fusion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydevan.abclassickakaotalk.R;
import com.cydevan.skynest.socialnetwork.KakaoTalkService;
import com.cydevan.skynest.socialnetwork.SocialServiceRequest;
import com.cydevan.skynest.socialnetwork.SocialServiceResponse;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import kakaoserver.KakaoServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app as Android starts it, beside a Kakao server stand-in that Config points at. Each test
 * makes one and closes it; the user's part on the sign-in page is played here.
 */
public class AppFixture {
    public static final String SECRET = "stand-in-secret";
    /**
     * Read from the app's own string resource, so the server and the app share one app id.
     */
    public static final String APP_ID = RuntimeEnvironment.getApplication().getString(R.string.KakaoTalk_app_id);

    public final KakaoServer server = new KakaoServer(APP_ID, SECRET);
    public final ActivityController<FusionActivity> controller;
    public final FusionActivity activity;

    public AppFixture() throws Exception {
        // AppPreferences is made once a process; each test has a new application to keep it in.
        final Field preferences = Class.forName("com.kakao.api.AppPreferences").getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Set before the activity is built, because setup runs its creation straight away.
        System.setProperty("kakao.server", server.start());
        controller = Robolectric.buildActivity(FusionActivity.class).setup();
        activity = controller.get();
    }

    public void close() {
        // The activity is taken down in Android's order, pause, stop, destroy, before the server
        // stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    /// Runs the main looper until done, for 10 s at most.
    public static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time. Each pass runs the tasks posted to the main looper,
        // then sleeps 5 ms so background threads can post their results.
        final long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // done is checked once more, so a condition met on the last pass still passes; otherwise
        // the message is "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /// Starts the request on the service as the engine does and waits for its answer.
    public static SocialServiceResponse request(KakaoTalkService service, SocialServiceRequest request) {
        // A one-element array lets the lambda store the answer, since a local that a lambda
        // captures must be effectively final.
        final SocialServiceResponse[] answer = new SocialServiceResponse[1];
        service.startRequest(request, response -> answer[0] = response);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /// Posts the sign-in page's form at pageUrl as the user and returns where the server redirects.
    public static String signIn(String pageUrl, String email, String password) throws Exception {
        final HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the first response's Location header is the one returned.
        page.setInstanceFollowRedirects(false);
        page.setDoOutput(true);
        page.getOutputStream().write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        // Reading the header sends the POST and reads the reply.
        return page.getHeaderField("Location");
    }

    /// Signs in on the web dialog that a login opened, handing the page's redirect to its client.
    public static void signInOnDialog(String email, String password) throws Exception {
        // The latest dialog is the one the login opened, and its WebView is found by a depth-first
        // search of the window's views.
        final WebView webView = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        final ShadowWebView page = shadowOf(webView);
        // The redirect goes straight to shouldOverrideUrlLoading, as if the WebView had navigated
        // to it, without being loaded.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, signIn(page.getLastLoadedUrl(), email, password));
    }

    private static WebView find(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        // A view that is not a ViewGroup ends the loop at once; the first WebView in child order
        // wins, and null means none was found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /// A Kakao as KakaoTalkService makes it, signed in on the web dialog.
    public Kakao signedInKakao(String email, String password) throws Exception {
        final Kakao kakao = new Kakao(activity, APP_ID, SECRET, "kakao" + APP_ID + "://exec");
        // The handler does nothing; completion is seen by polling hasTokens instead.
        kakao.login(activity, new KakaoResponseHandler(activity) {
            protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
            }

            protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
            }
        });
        signInOnDialog(email, password);
        waitFor(kakao::hasTokens);
        return kakao;
    }
}
