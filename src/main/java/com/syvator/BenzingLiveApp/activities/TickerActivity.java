/*
 * Shows the ticker web pages in a WebView and turns link clicks into navigation. A link's target
 * query parameter decides what happens: self loads it in place, app opens a new nested instance of
 * this activity, and anything else hands it to an external app. URLs on either service endpoint
 * are loaded by a form POST carrying the stored credentials, language and token; other URLs load
 * with a plain GET. The fields postNavigateUrl, navigateUrl, isSettings and isReloading are shared
 * by the lifecycle methods, the web view client and the error view, and are saved and restored
 * along with the web view state. A RESULT_OK from a nested instance, which logout sets, is passed
 * upward so that each level finishes in turn.
 */
package com.syvator.BenzingLiveApp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvator.BenzingLiveApp.ApplicationController;
import com.syvator.BenzingLiveApp.Preferences;
import com.syvator.BenzingLiveApp.R;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskKey;
import com.syvator.BenzingLiveApp.csslib.AsyncTaskManager;
import com.syvator.BenzingLiveApp.csslib.Log;
import com.syvator.BenzingLiveApp.csslib.ManagedAsyncTask;
import com.syvator.BenzingLiveApp.dialogs.LogoutDialogFragment;
import com.syvator.BenzingLiveApp.manager.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class TickerActivity extends AppCompatActivity implements LogoutDialogFragment.LogoutDialogListener
{
    private static String TAG = "TickerActivity";
    /**
     * Extras written by navigateNative: the page URL for a nested instance, and whether that page
     * is settings, which adds action=settings to the POST.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_SETTINGS = "settings";

    /**
     * target chooses how a link opens, and apptitle sets the action bar title. The mere presence
     * of showactionbarfunctions makes the menu items visible.
     */
    private static final String URL_PARAM_TARGET = "target";
    private static final String URL_PARAM_TITLE = "apptitle";
    private static final String URL_PARAM_SHOW_BAR = "showactionbarfunctions";
    public static final int TICKER_SUB_ACTIVITY_REQUEST = 3000;

    private WebView webView;

    private MenuItem miInfo;
    private MenuItem miSetting;
    private MenuItem miLogout;
    private String navigateUrl;
    private TextView tvError;
    private SwipeRefreshLayout srlTickerRefresh;
    /**
     * Visibility of the info, settings and logout items; handleUrlParameter sets it and
     * onPrepareOptionsMenu applies it.
     */
    private Boolean showActionBarTools = true;

    private UserManager userManager;
    private AsyncTaskManager asyncTaskManager;

    /**
     * While true, callNavigateUrl POSTs to endpoint URLs and setNavigateUrl takes the intent URL.
     * A target=self link sets it false, so the in-place page loads as a GET and is kept across
     * resumes.
     */
    private boolean postNavigateUrl = true;
    /**
     * Set during a retry from the error view. onPageFinished clears it and hides the error, while
     * handleError clears it and keeps the error shown.
     */
    private boolean isReloading = false;
    private boolean isSettings = false;
    private String settingsUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        userManager = ApplicationController.getInstance(this).getUserManager();
        asyncTaskManager = ApplicationController.getInstance(this).getAsyncTaskManager();

        settingsUri = buildSettingsUri();
        // The root page is the bare endpoint; a username ending in @dev selects the dev backend.
        navigateUrl = Preferences.getServiceEndpointForUsername(userManager.getUsernameForWebRequests());

        setContentView(R.layout.activity_ticker);

        // Must follow setContentView because it looks up the views. On a fresh start it loads the
        // page once, and onResume then calls setNavigateUrl and callNavigateUrl again.
        setInitialLayout(savedInstanceState);
    }

    private String buildSettingsUri() {
        // Uses the same endpoint as navigateUrl plus a login path with target=app. Opening it
        // through navigateNative gives a nested instance whose title comes from the apptitle
        // parameter.
        return Preferences.getServiceEndpointForUsername(userManager.getUsernameForWebRequests()) + "login/?target=app&apptitle=" + getString(R.string.action_settings);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Only shows the spinner, until the page has finished. The page reload comes from
        // onResume, which runs afterwards.
        srlTickerRefresh.setRefreshing(true);
    }

    @Override
    protected void onResume()
    {
        // Runs on every resume, including after a nested instance or a new intent returns.
        // setNavigateUrl must run first so the URL and settings flag are in place before
        // callNavigateUrl builds the request.
        setNavigateUrl();
        callNavigateUrl();

        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // RESULT_OK from a nested instance, which its logout sets, is passed on upward, and this
        // level closes too. Other results leave this page open.
        if(requestCode == TICKER_SUB_ACTIVITY_REQUEST){
            if(resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // These keys must match those read in onRestoreInstanceState. The web view stores its own
        // history in the same bundle.
        outState.putBoolean("postNavigateUrl", postNavigateUrl);
        outState.putString("navigateUrl", navigateUrl);
        outState.putBoolean("isReloading", isReloading);
        outState.putBoolean("isSettings", isSettings);
        webView.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        postNavigateUrl = savedInstanceState.getBoolean("postNavigateUrl");
        navigateUrl = savedInstanceState.getString("navigateUrl");
        isReloading = savedInstanceState.getBoolean("isReloading");
        isSettings = savedInstanceState.getBoolean("isSettings");
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Rebuilt so that the localized settings title follows the new configuration.
        settingsUri = buildSettingsUri();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        // Null if the layout was never set up.
        if(webView != null) {
            webView.stopLoading();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_ticker, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Looked up again on every preparation, because invalidateOptionsMenu from
        // handleUrlParameter leads back here with a new showActionBarTools value.
        miInfo = menu.findItem(R.id.action_info);
        miSetting = menu.findItem(R.id.action_settings);
        miLogout = menu.findItem(R.id.action_logout);

        if (miLogout != null)
            miLogout.setVisible(showActionBarTools);
        if (miInfo != null)
            miInfo.setVisible(showActionBarTools);
        if (miSetting != null)
            miSetting.setVisible(showActionBarTools);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_logout:
                DialogFragment logoutDialog = new LogoutDialogFragment();
                logoutDialog.show(getSupportFragmentManager(), "LogoutDialogFragment");
                break;
            case R.id.action_info:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.action_settings:
                // Opens settings as a nested instance with the settings flag, so its POST carries
                // action=settings.
                navigateNative(settingsUri, true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment)
    {
        Log.i(this, "User confirmed logout");

        // delete registration from backend
        ManagedAsyncTask unsubscribeToken = userManager.unsubscribeToken();
        // The unsubscribe task is obtained while the credentials are still stored; they are
        // deleted afterwards.
        if (unsubscribeToken != null)
            asyncTaskManager.startAsyncTask(new AsyncTaskKey(ApplicationController.ASYNC_TASK_CATEGORY_UNSUBSCRIBE), false, unsubscribeToken);

        userManager.deleteCredentials();
        // Each parent TickerActivity that receives this finishes in turn, until MainActivity
        // decides again which screen to show.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment)
    {
        Log.i(this, "User canceled logout");
    }

    private class TickerWebViewClient extends WebViewClient
    {
        private final String TAG = TickerWebViewClient.class.getSimpleName();
        private Context context;

        public TickerWebViewClient(Context context)
        {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            super.shouldOverrideUrlLoading(view, request);

            // Both overloads lead to one handler. It returns true, so the web view never loads a
            // clicked link by itself.
            return internalShouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            super.shouldOverrideUrlLoading(view, url);

            return internalShouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            Log.d(this, "Page started: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            Log.d(this, "onPageFinished");
            Log.d(this, "url:" + url);
            Log.d(this, "original url:" + view.getOriginalUrl());

            // Acts only when the finished URL equals the web view's original URL; a finish
            // reported for any other URL leaves the spinner running.
            if (TextUtils.equals(url, view.getOriginalUrl()))
            {
                srlTickerRefresh.setRefreshing(false);
                // Fades the content in only while it is hidden, and never while the error view is
                // up.
                if (!isErrorShown() && srlTickerRefresh.getVisibility() != View.VISIBLE)
                {
                    srlTickerRefresh.startAnimation(AnimationUtils.loadAnimation(TickerActivity.this, android.R.anim.fade_in));
                    srlTickerRefresh.setVisibility(View.VISIBLE);
                }

                // After a retry from the error view, a successful finish swaps the error view back
                // out for the content.
                if (isReloading)
                {
                    isReloading = false;
                    showError(false);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            handleError(description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            // Only a failed page counts; a failed image or script leaves the ticker shown.
            if (request.isForMainFrame())
                handleError(error.getDescription().toString(), request.getUrl().toString());
        }

        /**
         * Shared by both error callbacks. It replaces the content with the error view and ends any
         * retry, so a later onPageFinished will not hide the error.
         */
        private void handleError(String description, String failingUrl)
        {
            Log.w(this, "Received error from web view: " + description + " for url: " + failingUrl);
            showError(true);
            isReloading = false;
        }

        private boolean internalShouldOverrideUrlLoading(WebView view, String url)
        {
            // Stays null if parsing fails, so such a link falls through to the external branch.
            String target = null;
            try
            {
                Uri uri = Uri.parse(url);
                target = uri.getQueryParameter(URL_PARAM_TARGET);
            } catch (Exception e)
            {
                Log.e(TAG, "Error while handling query params", e);
            }

            // For example, a link with target=self and apptitle=News loads in place as a GET and
            // sets the title to News. Because showactionbarfunctions is absent, it also hides the
            // menu items.
            if (target != null && target.trim().equals("self"))
            {
                showActionBarBack(false);
                handleUrlParameter(url);

                postNavigateUrl = false;
                navigateUrl = url;
                callNavigateUrl();
            } else if (target != null && target.trim().equals("app"))
            {
                // The link opens in a new nested instance. This page then posts again on resume,
                // and a nested instance goes back to its intent URL.
                postNavigateUrl = true;
                navigateNative(url);
            } else
            {
                // A missing or different target goes to whichever app handles ACTION_VIEW; a
                // failure is only logged.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e)
                {
                    Log.w(this, "Could not open url external", e);
                }
            }

            return true;
        }
    }

    private void showError(boolean error)
    {
        // The views are looked up in setInitialLayout; until then this call does nothing.
        if (srlTickerRefresh == null || tvError == null)
            return;

        // The error text shows exactly when the refresh layout and web view are gone, and the
        // reverse.
        srlTickerRefresh.setVisibility(error ? View.GONE : View.VISIBLE);
        webView.setVisibility(error ? View.GONE : View.VISIBLE);
        tvError.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    private boolean isErrorShown()
    {
        return tvError != null && tvError.getVisibility() == View.VISIBLE;
    }

    private void setInitialLayout(Bundle savedInstanceState)
    {
        showActionBarBack(false);
        setActionBarTitle(null);

        tvError = findViewById(R.id.tvError);
        // Tapping the error text retries the current URL while keeping the content hidden;
        // isReloading lets onPageFinished restore the content on success.
        tvError.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isReloading = true;
                srlTickerRefresh.setVisibility(View.GONE);
                callNavigateUrl();
            }
        });

        srlTickerRefresh = findViewById(R.id.srlRefreshTicker);
        srlTickerRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // This only starts the request; the spinner is cleared at once and cleared again
                // in onPageFinished.
                callNavigateUrl();
                srlTickerRefresh.setRefreshing(false);
            }
        });

        webView = findViewById(R.id.wvTickerContent);
        webView.setWebViewClient(new TickerWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Cached copies are used only while still valid, so a reload shows the live ticker.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        // With saved state, the history comes back in onRestoreInstanceState rather than loading
        // here; onResume still calls callNavigateUrl afterwards.
        if (savedInstanceState == null)
        {
            setNavigateUrl();
            callNavigateUrl();
        }
    }

    private LinkedHashMap<String, String> getPostParameter()
    {
        // Insertion order fixes the body's field order: uname, pwd, src=app, language, token, then
        // action=settings last for the settings page.
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();

        postData.put("uname", userManager.getUsername());
        postData.put("pwd", userManager.getPassword());
        postData.put("src", "app");
        postData.put("language", Preferences.getLanguageIso());
        postData.put("token", userManager.getToken());
        if(isSettings)
            postData.put("action", "settings");

        return postData;
    }

    private void setNavigateUrl()
    {
        Intent callingIntent = getIntent();
        // Only nested instances carry these extras, set by navigateNative. The root instance keeps
        // the endpoint chosen in onCreate and shows no back arrow. Like the root, a nested instance
        // keeps the page of a target=self link, which is loaded as a GET.
        if (callingIntent != null && callingIntent.hasExtra(EXTRA_URL))
        {
            if (postNavigateUrl)
                navigateUrl = callingIntent.getStringExtra(EXTRA_URL);
            // Read on every resume, so the settings flag follows the intent even after in-place
            // navigation.
            isSettings = callingIntent.getBooleanExtra(EXTRA_SETTINGS, false);
            Log.i(TAG, "intent extras provided. loading url: " + navigateUrl);

            handleUrlParameter(navigateUrl);
            showActionBarBack(true);
        } else
        {
            showActionBarBack(false);
        }
    }

    private void handleUrlParameter(String url)
    {
        try
        {
            Uri uri = Uri.parse(url);
            String title = uri.getQueryParameter(URL_PARAM_TITLE);
            // Presence alone decides: showactionbarfunctions with any value, even an empty one,
            // shows the items, and its absence hides them.
            showActionBarTools = uri.getQueryParameter(URL_PARAM_SHOW_BAR) != null;
            // Forces onPrepareOptionsMenu to run again so the new visibility is applied.
            invalidateOptionsMenu();

            setActionBarTitle(title);
        } catch (Exception e)
        {
            Log.e(TAG, "Error while handling query params", e);
        }
    }

    private byte[] getRequestData(LinkedHashMap<String, String> params)
    {
        StringBuilder result = new StringBuilder();

        try
        {
            // Each key and value is form-encoded as UTF-8 and joined with '&'; for example,
            // src=app and language=en-US become src=app&language=en-US.
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                if (result.length() > 0)
                {
                    result.append('&');
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append('=');
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e)
        {
            Log.w(this, "Could not generate post parameters!", e);
            // Returns null on failure, but Java always supports UTF-8, so this branch does not
            // occur in practice.
            return null;
        }

        // The encoded text is plain ASCII, so the platform default charset produces the same
        // bytes.
        return result.toString().getBytes();
    }

    private void navigateNative(String nativeUrl)
    {
        navigateNative(nativeUrl, false);
    }

    private void navigateNative(String nativeUrl, boolean isSettings)
    {
        // Each app link stacks a new instance; setNavigateUrl reads these extras to choose the URL
        // and settings flag.
        Intent intent = new Intent(this, TickerActivity.class);
        intent.putExtra(TickerActivity.EXTRA_URL, nativeUrl);
        intent.putExtra(TickerActivity.EXTRA_SETTINGS, isSettings);
        startActivityForResult(intent, TICKER_SUB_ACTIVITY_REQUEST);
    }

    private void showActionBarBack(boolean enable)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    private void setActionBarTitle(String title)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // A null or empty title falls back to the activity's default title string.
            if (title != null && !title.isEmpty())
                actionBar.setTitle(title);
            else
                actionBar.setTitle(R.string.title_activity_ticker);
        }
    }

    private void callNavigateUrl()
    {
        // Only URLs on one of the two service endpoints receive the credentials by POST. Any other
        // URL, and any page reached through a target=self link, loads as a GET.
        if (postNavigateUrl && isServiceEndpointUrl(navigateUrl))
            webView.postUrl(navigateUrl, getRequestData(getPostParameter()));
        else
            webView.loadUrl(navigateUrl);
    }

    private boolean isServiceEndpointUrl(String url)
    {
        if (url == null)
            return false;

        Uri uri = Uri.parse(url);
        // Any path on either endpoint's scheme, host and port counts as an endpoint URL; the path
        // itself is not compared.
        return hasSameOrigin(uri, Preferences.SERVICE_ENDPOINT) || hasSameOrigin(uri, Preferences.SERVICE_ENDPOINT_DEV);
    }

    private static boolean hasSameOrigin(Uri uri, String endpoint)
    {
        Uri base = Uri.parse(endpoint);
        // Scheme and host are compared ignoring case, while ports must be equal as parsed. Neither
        // endpoint names a port, so its getPort is -1, and a URL that states a port explicitly,
        // even 443, does not match.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }
}
