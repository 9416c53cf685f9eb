/*
 * Shows a web page in a title-less dialog, loading either a path appended to the url_drupal base
 * string or an absolute URL. setUp configures the WebView with JavaScript, zoom and no cache, and
 * exposes a bridge object through which page scripts can read the dialog's size in dp or ask it to
 * close. Geolocation prompts are granted. Navigation stays inside the WebView only for the base
 * site or the starting URL; other links go to an external viewer through an ACTION_VIEW intent.
 * The close button dismisses at once, whereas the script call waits TIME.
 */
package com.belsator.abertis.aae.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsator.abertis.aae.R;

public class WebViewDialog extends Dialog {
    final Context context;
    private final String loadUrl;
    WebView mWebView;
    String TAG = getClass().getSimpleName();
    /**
     * Delay before a script-requested close really dismisses: 10 seconds.
     */
    private static final long TIME = 10000; //in milliseconds
    /**
     * Lets the local and anonymous classes inside setUp reach this dialog.
     */
    private WebViewDialog self = this;

    public WebViewDialog(Context context, String loadUrl) {
        super(context);
        this.context = context;
        // Relative form: the given path is appended to the url_drupal resource string.
        this.loadUrl = context.getResources().getString(R.string.url_drupal) + loadUrl;

        setUp(context);
    }

    public WebViewDialog(Context context, String loadUrl, boolean absoluteUrl) {
        super(context);
        this.context = context;
        if (absoluteUrl) {
            this.loadUrl = loadUrl;
        } else {
            this.loadUrl = context.getResources().getString(R.string.url_drupal) + loadUrl;
        }

        setUp(context);
    }

    private void setUp(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_custom);

        mWebView = (WebView) findViewById(R.id.webView_publi);

        WebSettings settings = mWebView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Loading starts here, before the cache is disabled and cleared on the following lines.
        mWebView.loadUrl(loadUrl);
        settings.setAppCacheEnabled(false);
        mWebView.clearCache(true);

        class MyJavaScriptInterface {

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void closeDialogAndroid() {
                try {
                    // Does not dismiss now; close schedules the dismissal TIME later.
                    self.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public int getWithAndroid() {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Converts the root layout's pixel width to dp; for example 1080 px at density 3.0
                // returns 360. A view that has not been laid out yet reports 0.
                return (int) (self.findViewById(R.id.dialog_root_layout).getWidth() / metrics.density);
            }
            @SuppressWarnings("unused")
            @JavascriptInterface
            public int getHeightAndroid() {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                return (int) (self.findViewById(R.id.dialog_root_layout).getHeight() / metrics.density);
            }
        }

        // Page scripts call the bridge methods through the global name android, as in
        // android.closeDialogAndroid().
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every requesting origin without keeping the grant, since
                // retain is false.
                callback.invoke(origin, true, false);
            }
        });

        // Storage path for the geolocation permissions database
        settings.setGeolocationDatabasePath(context.getFilesDir().getPath());

        mWebView.setWebViewClient(new MyBrowser());

        findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Posts a delayed dismissal; isShowing is checked again when it fires, because the dialog may
     * already have been closed by then.
     */
    private void close() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (self.isShowing()) {
                        self.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, TIME);
    }

    public WebView getWebView() {
        return mWebView;
    }


    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL under the base site gets default handling, which lets the WebView load it
            // itself.
            if (url.startsWith(context.getResources().getString(R.string.url_drupal))) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The starting URL is loaded again in place; every other URL leaves the dialog through
            // an ACTION_VIEW intent.
            if (url != null && url.equals(loadUrl)) {
                view.loadUrl(url);
            } else {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(myIntent);
            }

            // Returning true stops the WebView's own navigation for these two cases.
            return true;
        }
    }
}
