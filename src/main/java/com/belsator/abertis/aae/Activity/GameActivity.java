/*
 * Hosts a web game in a WebView and links it to storage on the device. It loads the page whose
 * address comes in the intent extra. setUp reads the saved progress counters from this activity's
 * private preferences. Once the page finishes loading, those counters are passed into it through
 * loadDataFromDevice. The page saves them back through the SaveData method, which is exposed to it
 * under the name "Android". Pause and resume call the page's PauseMusic and ContinueMusic only
 * after a page load has finished, and the page can close the activity with exitGame.
 */
package com.belsator.abertis.aae.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsator.abertis.aae.R;

public class GameActivity extends Activity {


    private static final String TAG = "GameActivity";
    /**
     * Key of the intent extra that holds the page address; setUp looks for this same key.
     */
    public static final String URL = "URL";

    /**
     * Builds the intent with the extra key that setUp expects, so callers only pass the address.
     */
    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra(URL, url);
        activity.startActivity(intent);
    }

    private WebView m_webView;
    /**
     * This flag is set true in onPageFinished and is never reset. It stops onPause and onResume
     * from calling page functions before a page exists, and when no URL extra was given it stays
     * false.
     */
    private boolean m_isLoaded;

    private int m_totalKm;
    private int m_achievedGlobalStars;
    private int m_achieved4MinigameStars;
    private int m_achieved5MinigameStars;
    private int m_achievedStarBySection;
    private int m_startSectionIndex;
    /**
     * This value defaults to -1 when nothing has been saved yet. SaveData always writes 1, so
     * after the first save the page receives 1 here.
     */
    private int m_playedAgain;

    private FirebaseAnalytics fbAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        fbAnalytics = FirebaseAnalytics.getInstance(this);
        // setUp must run after setContentView, because it finds the WebView by id in that layout.
        setUp();
    }


    @Override
    protected void onStart() {
        super.onStart();
        m_webView.setVisibility(View.VISIBLE);
    }


    private void setUp(){
        m_isLoaded = false;

        m_webView = (WebView) findViewById(R.id.webView);

        //Added Android WebView interface object to be called from javascript
        m_webView.addJavascriptInterface(new JSInterfaceManager(this), "Android");

        // getPreferences gives a file private to this activity. SaveData writes through the same
        // call with the same key names, so a value saved there is read back here on the next
        // creation.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        m_totalKm = preferences.getInt("TotalKM", 0);
        m_achievedGlobalStars = preferences.getInt("AchievedGlobalStars", 0);
        m_achieved4MinigameStars = preferences.getInt("Achieved4MinigameStars", 0);
        m_achieved5MinigameStars = preferences.getInt("Achieved5MinigameStars", 0);
        m_achievedStarBySection = preferences.getInt("AchievedStarBySection", 0);
        m_startSectionIndex = preferences.getInt("StartSectionIndex", 0);
        m_playedAgain = preferences.getInt("PlayedAgain", -1);

        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // The file-URL access settings exist only from Jelly Bean on, so older systems skip them
        // and keep their defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadsImagesAutomatically(true);

        m_webView.setWebViewClient(new CustomWebViewClient());
        m_webView.setWebChromeClient(new CustomWebChromeClient());

        // If the extra is missing, no page is loaded, and m_isLoaded stays false for the life of
        // the activity.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(URL)) {
            try {
                String url = getIntent().getExtras().getString(URL);
                m_webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // The back key is swallowed so the game cannot be left with it
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // The page is told to pause its music before the WebView and its timers are paused below,
        // while its script can still run.
        if(m_isLoaded)
            m_webView.loadUrl("javascript:PauseMusic()");

        m_webView.onPause();
        // Page loading is stopped only once a page has finished loading.
        if(m_isLoaded)
            m_webView.stopLoading();

        // Pauses JavaScript execution for all WebViews.
        // Only call this method when it's a global pause action in pair of resumeTimers().
        m_webView.pauseTimers();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the WebView after onPause()
        m_webView.onResume();
        // Resumes the JavaScript timers paused by pauseTimers()
        m_webView.resumeTimers();

        // Music resumes only after the first load, and after the timers were resumed just above.
        if(m_isLoaded)
            m_webView.loadUrl("javascript:ContinueMusic()");

        // SEND ANALITYCS SCREEN
        try {
            fbAnalytics.setCurrentScreen(this, "car trip adventure", null /* class override */);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }


    /* => Based on Custom Webview Client to catch WebView events, e.g onPageStarted, onPageFinished, etc.<= */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("ABERTIS", "onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("ABERTIS", "onPageFinished");

            //Loading and busy indicator while waiting
            if(findViewById(R.id.progressBar) != null) {
                try {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                } catch (Exception except) {

                }
            }

            m_isLoaded = true;
            // Each value is wrapped in single quotes, so the page receives strings. On a first run
            // it gets '0' six times and then '-1'. The values are the ones read in setUp, and
            // SaveData does not update these fields, so a reload shows stored data only after the
            // activity is recreated.
            m_webView.loadUrl("javascript:loadDataFromDevice('" + m_totalKm + "', '" + m_achievedGlobalStars + "', '" + m_achieved4MinigameStars + "', '" + m_achieved5MinigameStars + "', '" + m_achievedStarBySection + "', '" + m_startSectionIndex + "', '" + m_playedAgain + "');");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("ABERTIS", "shouldOverrideUrlLoading");
            // Returning true cancels every navigation the page starts itself, so links and
            // redirects never leave the loaded page.
            return true;
        }
    }


    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d("ABERTIS", "Progress ->" + newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            /*
             * return true or false depending upon if you want the popup to appear or not
             */
            Log.d("ABERTIS", "onJsAlert");
            // The alert is confirmed without showing any dialog, so the page's alert call returns
            // at once.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            /*
             * return true or false depending upon if you want the popup to appear or not
             */
            Log.d("ABERTIS", "onJsConfirm");
            // Cancelling makes the page's confirm call return false straight away, and no dialog
            // is shown.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            /*
             * return true or false depending upon if you want the popup to appear or not
             */
            Log.d("ABERTIS", "onJsPrompt");
            // A cancelled prompt returns null to the page, and no dialog is shown.
            result.cancel();
            return true;
        }
    }


    /* JS interface object */
    public class JSInterfaceManager {
        GameActivity myContext;

        JSInterfaceManager(GameActivity context) {
            myContext = context;
        }

        @JavascriptInterface
        public void SaveData(final int totalKM, final int achievedGlobalStars, final int achieved4MinigameStars, final int achieved5MinigameStars, final int achievedStarBySection, final int startSectionIndex) {
            // Calls from JavaScript arrive on a WebView bridge thread, not the UI thread. commit
            // writes synchronously, so the data is stored before the page's call returns.
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("TotalKM", totalKM);
            editor.putInt("AchievedGlobalStars", achievedGlobalStars);
            editor.putInt("Achieved4MinigameStars", achieved4MinigameStars);
            editor.putInt("Achieved5MinigameStars", achieved5MinigameStars);
            editor.putInt("AchievedStarBySection", achievedStarBySection);
            editor.putInt("StartSectionIndex", startSectionIndex);
            // This is set to 1 on every save, which marks that progress has been stored at least
            // once.
            editor.putInt("PlayedAgain", 1);
            editor.commit();
        }


        @JavascriptInterface
        public void sendTrack(final String trackName) {
            // Forwards the track name to the activity's sendTrack.
            myContext.sendTrack(trackName);
        }


        @JavascriptInterface
        public void exitGame() {
            // Because the back key is swallowed, this is how the page lets the user leave the
            // game.
            myContext.finish();
        }

    }

    public void sendTrack(String trackName) {
    }

}
