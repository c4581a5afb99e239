/*
 * Drives TickerActivity with a WebView shadow that records POSTs. Each test starts from a fresh
 * app with stored credentials and a token. The tests check the credential POST, link routing by
 * target, the error view and its retry, and keeping the page across recreation and resume. They
 * also check the menu, the logout dialog, and how a nested ticker's OK result finishes its parent.
 */
package com.syvator.BenzingLiveApp.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.Preferences;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.TestApp;
import com.syvator.BenzingLiveApp.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow here makes every WebView in these tests use it, so Shadow.extract returns
 * a ShadowPostingWebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TickerActivityTest.ShadowPostingWebView.class)
public class TickerActivityTest {

    /** Records what the WebView is given to POST, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Each entry is the URL and the decoded body joined by one space, in call order; tests
         * read the last entry or count them.
         */
        final List<String> posts = new ArrayList<>();
        /**
         * Set by both postUrl and loadUrl, so getOriginalUrl reports whichever page was requested
         * last, posted or loaded.
         */
        private String originalUrl;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
            originalUrl = url;
        }

        @Override
        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            originalUrl = url;
        }

        @Override
        @Implementation
        protected String getOriginalUrl() {
            return originalUrl;
        }

        String lastPost() {
            return posts.get(posts.size() - 1);
        }
    }

    /** A request of one of the page's resources, not of the page itself. */
    private static class SubResourceRequest implements WebResourceRequest {
        private final String url;

        SubResourceRequest(String url) {
            this.url = url;
        }

        @Override public Uri getUrl() { return Uri.parse(url); }
        /**
         * False marks the error as belonging to one of the page's resources; the logo.png case
         * below expects such errors to leave the error view hidden.
         */
        @Override public boolean isForMainFrame() { return false; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    }

    private UserManager userManager;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        userManager = ApplicationController.getInstance(RuntimeEnvironment.getApplication()).getUserManager();
        // Every test runs as a logged-in user with a push token, which the POST body and the
        // unsubscribe request include.
        userManager.setCredentials("max", "ticker-max");
        userManager.setToken("token-1");
    }

    private static WebView webView(Activity ticker) {
        return ticker.findViewById(R.id.wvTickerContent);
    }

    private static ShadowPostingWebView shadowWebView(Activity ticker) {
        return Shadow.extract(webView(ticker));
    }

    private static boolean menuItemVisible(Activity ticker, int id) {
        // The main looper is drained first, so any pending menu update is applied before
        // visibility is read.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) ticker.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id).isVisible();
    }

    private static String body(String language) throws Exception {
        // The expected form body in exact field order; only the language goes through URLEncoder,
        // and the user name is the one the first test expects after its suffix is removed.
        return "uname=anna&pwd=ticker-anna&src=app&language=" + URLEncoder.encode(language, "UTF-8") + "&token=token-1";
    }

    @Test
    public void tickerPostsCredentialsToTheUsersEndpoint() throws Exception {
        // A name ending in @dev should send the POST to the dev endpoint and leave the suffix out
        // of uname, as the expected body shows.
        userManager.setCredentials("anna@dev", "ticker-anna");

        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class).setup().get();

        // URL and body must match as a whole, so any change in field order or encoding fails this
        // check.
        assertEquals(Preferences.SERVICE_ENDPOINT_DEV + " " + body(Preferences.getLanguageIso()), shadowWebView(ticker).lastPost());
        assertTrue(menuItemVisible(ticker, R.id.action_logout));
        // Default cache mode: pages follow normal HTTP caching instead of being forced from cache
        // or network.
        assertEquals(WebSettings.LOAD_DEFAULT, webView(ticker).getSettings().getCacheMode());
    }

    @Test
    public void linksRouteByTheirTarget() {
        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class).setup().get();
        WebViewClient client = shadowWebView(ticker).getWebViewClient();

        // target=self should load in this same WebView, with apptitle becoming the action bar
        // title and the info, settings and logout items hidden.
        String self = Preferences.SERVICE_ENDPOINT + "results/?target=self&apptitle=Results";
        assertTrue(client.shouldOverrideUrlLoading(webView(ticker), self));
        assertEquals(self, shadowWebView(ticker).getLastLoadedUrl());
        assertEquals("Results", ticker.getSupportActionBar().getTitle());
        assertFalse(menuItemVisible(ticker, R.id.action_info));
        assertFalse(menuItemVisible(ticker, R.id.action_settings));
        assertFalse(menuItemVisible(ticker, R.id.action_logout));

        // target=app should open a nested TickerActivity for a result, with the whole link passed
        // as the url extra.
        String app = Preferences.SERVICE_ENDPOINT + "race/?target=app&apptitle=Race&showactionbarfunctions=1";
        client.shouldOverrideUrlLoading(webView(ticker), app);
        ShadowActivity.IntentForResult nested = shadowOf(ticker).getNextStartedActivityForResult();
        assertEquals(TickerActivity.class.getName(), nested.intent.getComponent().getClassName());
        assertEquals(app, nested.intent.getStringExtra("url"));
        assertEquals(TickerActivity.TICKER_SUB_ACTIVITY_REQUEST, nested.requestCode);

        // A link off the service endpoint should leave the app as an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(webView(ticker), "https://www.example.org/page");
        Intent external = shadowOf(ticker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.example.org/page", external.getDataString());
    }

    @Test
    public void loadErrorShowsErrorTextAndTapRetries() {
        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class).setup().get();
        WebViewClient client = shadowWebView(ticker).getWebViewClient();
        View error = ticker.findViewById(R.id.tvError);

        // A failure of a sub-resource, here the page's logo, must leave the error view hidden.
        client.onReceivedError(webView(ticker), new SubResourceRequest(Preferences.SERVICE_ENDPOINT + "logo.png"), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "not found"; }
        });
        assertEquals(View.GONE, error.getVisibility());
        // The four-argument form reports a main page failure, which must show the error text and
        // hide srlRefreshTicker.
        client.onReceivedError(webView(ticker), WebViewClient.ERROR_HOST_LOOKUP, "no host", Preferences.SERVICE_ENDPOINT);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, ticker.findViewById(R.id.srlRefreshTicker).getVisibility());

        // Tapping the error text should repeat the credential POST exactly once.
        int posts = shadowWebView(ticker).posts.size();
        error.performClick();
        assertEquals(posts + 1, shadowWebView(ticker).posts.size());
        client.onPageFinished(webView(ticker), Preferences.SERVICE_ENDPOINT);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, ticker.findViewById(R.id.srlRefreshTicker).getVisibility());
    }

    @Test
    public void pageIsKeptAcrossRecreation() {
        ActivityController<TickerActivity> controller = Robolectric.buildActivity(TickerActivity.class).setup();
        String self = Preferences.SERVICE_ENDPOINT + "results/?target=self";
        shadowWebView(controller.get()).getWebViewClient().shouldOverrideUrlLoading(webView(controller.get()), self);

        // recreate rebuilds the activity from saved state. The new instance must restore the last
        // page by loading it, not by posting the credentials again.
        controller.recreate();

        assertEquals(self, shadowWebView(controller.get()).getLastLoadedUrl());
        // The rebuilt activity has a new WebView and so a new shadow, so an empty list proves no
        // POST ran after recreation.
        assertTrue(shadowWebView(controller.get()).posts.isEmpty());
    }

    @Test
    public void nestedPageFromSelfLinkIsKeptOnResume() {
        // A nested ticker gets its start page in the url extra, in the same way target=app routing
        // passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TickerActivity.class)
                .putExtra("url", Preferences.SERVICE_ENDPOINT + "race/?target=app");
        ActivityController<TickerActivity> controller = Robolectric.buildActivity(TickerActivity.class, intent).setup();
        String self = Preferences.SERVICE_ENDPOINT + "results/?target=self";
        shadowWebView(controller.get()).getWebViewClient().shouldOverrideUrlLoading(webView(controller.get()), self);
        int posts = shadowWebView(controller.get()).posts.size();

        // A full stop-and-return cycle without recreation; resuming must neither reload the
        // extra's page over the self link nor post again.
        controller.pause().stop().restart().start().resume();

        assertEquals(self, shadowWebView(controller.get()).getLastLoadedUrl());
        assertEquals(posts, shadowWebView(controller.get()).posts.size());
    }

    @Test
    public void menuOpensSettingsAndAbout() {
        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class).setup().get();

        shadowOf(ticker).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(ticker).getNextStartedActivityForResult();
        TickerActivity nested = Robolectric.buildActivity(TickerActivity.class, settings.intent).setup().get();
        String settingsUri = Preferences.SERVICE_ENDPOINT + "login/?target=app&apptitle=" + ticker.getString(R.string.action_settings);
        // The nested settings screen posts the stored credentials to the login page titled with
        // the settings string, and ends the body with action=settings after the token.
        assertTrue(shadowWebView(nested).lastPost().startsWith(settingsUri + " uname=max&pwd=ticker-max&"));
        assertTrue(shadowWebView(nested).lastPost().endsWith("&token=token-1&action=settings"));
        assertEquals(ticker.getString(R.string.action_settings), nested.getSupportActionBar().getTitle());

        shadowOf(ticker).clickMenuItem(R.id.action_info);
        assertEquals(AboutActivity.class.getName(), shadowOf(ticker).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the logout dialog through the menu and presses one of its buttons. The looper is
     * drained after each step because the dialog fragment is added and the button's click is
     * handled through the main queue.
     */
    private static void answerLogoutDialog(TickerActivity ticker, int button) {
        shadowOf(ticker).clickMenuItem(R.id.action_logout);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) ticker.getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmedLogoutUnsubscribesAndLeadsToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The ticker is built from the intent MainActivity started, so its result can be handed
        // back to MainActivity below.
        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class, started.intent).setup().get();

        answerLogoutDialog(ticker, DialogInterface.BUTTON_POSITIVE);

        // A confirmed logout clears the login at once and finishes with RESULT_OK, while the
        // unsubscribe runs in the background.
        assertFalse(userManager.isAuthenticated());
        assertTrue(ticker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ticker).getResultCode());
        TestApp.await(() -> TestApp.lastStubLine().equals("app.tickerservice.example unsubscribe max 200"));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void canceledLogoutChangesNothing() {
        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class).setup().get();

        answerLogoutDialog(ticker, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(userManager.isAuthenticated());
        assertFalse(ticker.isFinishing());
    }

    @Test
    public void nestedTickerResultOkFinishesItsParent() {
        TickerActivity ticker = Robolectric.buildActivity(TickerActivity.class).setup().get();
        shadowWebView(ticker).getWebViewClient().shouldOverrideUrlLoading(webView(ticker), Preferences.SERVICE_ENDPOINT + "?target=app");
        ShadowActivity.IntentForResult nested = shadowOf(ticker).getNextStartedActivityForResult();

        // A canceled nested result leaves the parent open. An OK result makes the parent finish
        // with OK as well, so an OK from the innermost screen, as after logout, closes the whole
        // chain.
        shadowOf(ticker).receiveResult(nested.intent, Activity.RESULT_CANCELED, null);
        assertFalse(ticker.isFinishing());
        shadowOf(ticker).receiveResult(nested.intent, Activity.RESULT_OK, null);
        assertTrue(ticker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ticker).getResultCode());
    }
}
