/*
 * Shows the Twitter sign-in page in a WebView, starting at the URL extra. Every navigation and
 * page event passes through twitterCallback. When a URL containing twitter-football-client
 * appears, its oauth_verifier query parameter is put into the launching intent and returned with
 * RESULT_OK, and the activity finishes. Any other URL keeps loading in the WebView.
 */
package uk.co.cyterex.premierleague;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.cyterex.premierleague.utils.Utils;

public class TwitterLoginActivity extends Activity {

    private WebView webView;

    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.lay_twitter_login);
	mIntent = getIntent();

	// The URL extra must be present, since getExtras is read without a null check.
	String url = (String) mIntent.getExtras().get("URL");
	webView = (WebView) findViewById(R.id.twitterlogin_webview);

	webView.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!twitterCallback(url)) {
		    webView.loadUrl(url);
		}
		// Returning true keeps every link inside this WebView; non-callback URLs were loaded by
		// hand above.
		return true;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!twitterCallback(url)) {
		    super.onPageStarted(view, url, favicon);
		}
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		if (!twitterCallback(url)) {
		    super.onPageFinished(view, url);
		}
	    }
	});

	webView.loadUrl(url);
    }

    /**
     * Can run up to three times for one callback URL, from the override and both page events; the
     * isFinishing check keeps finish from being repeated.
     */
    protected boolean twitterCallback(String url) {
	boolean shouldStopLoading = false;

	if (url.contains("twitter-football-client")) {
	    shouldStopLoading = true;
	    Uri uri = Uri.parse(url);
	    Utils.log("user has signed in with twitter, returning with token");

	    String oauthVerifier = uri.getQueryParameter("oauth_verifier");
	    mIntent.putExtra("oauth_verifier", oauthVerifier);
	    setResult(RESULT_OK, mIntent);

	    if (!isFinishing()) {
		finish();
	    }
	}

	return shouldStopLoading;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	webView.clearCache(false);
	webView.destroy();
    }
}
