/*
 * In-app web browser that loads the URL from the fragment arguments into a JavaScript-enabled
 * WebView, paired with a BrowserNavView that calls back for back, forward, reload and the menu.
 * The WebViewClient keeps link navigation inside the WebView, updates the enabled state of the
 * back and forward buttons as pages start and finish, and shows the page title in the nav bar. The
 * menu dialog opens the argument URL externally, copies it, or stores it in mTweetLink and starts
 * tweet composing, whose initial text comes from getTweetInitialTextArray. On pause and resume,
 * the WebView's own onPause and onResume are called by reflection, and each resume reloads the
 * argument URL.
 */
package uk.co.cyterex.premierleague.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.holoeverywhere.app.AlertDialog;

import uk.co.cyterex.premierleague.R;
import uk.co.cyterex.premierleague.core.FootballActivity;
import uk.co.cyterex.premierleague.core.FootballFragment;
import uk.co.cyterex.premierleague.utils.ClipboardManagerWrapper;
import uk.co.cyterex.premierleague.utils.Utils;
import uk.co.cyterex.premierleague.views.BrowserNavView;

public class BrowserFragment extends FootballFragment implements BrowserNavView.BrowserNavigation {
    /**
     * The argument key is prefixed with the class's canonical name.
     */
    public static final String EXTRA_ARG_DEFAULT_TWEET_TEXT = BrowserFragment.class
            .getCanonicalName() + ".EXTRA_ARG_DEFAULT_TWEET_TEXT";
    public static final String EXTRA_ARG_URL = "url_link";
    /**
     * Direction values that onPageChange accepts; any other value is ignored.
     */
    private static final int PAGE_NAVIGATION_BACK = -1;
    private static final int PAGE_NAVIGATION_FORWARD = 1;

    /**
     * Indices into R.array.browser_menu, so their order must match the order of that array.
     */
    private static final int BROWSER_MENU_OPEN_LINK = 0;
    private static final int BROWSER_MENU_TWEET_LINK = 1;
    private static final int BROWSER_MENU_COPY_LINK = 2;

    private WebView mWebView;
    private BrowserNavView mBrowserNav;
    private String mTweetDefaultText;
    /**
     * Empty until the tweet menu item is chosen; it is then returned as the second element of the
     * initial tweet text.
     */
    private String mTweetLink = "";
    private DialogInterface.OnClickListener mOnMenuItemClickListener = new DialogInterface.OnClickListener() {

        // The id is the index of the tapped item, because the dialog is built with
        // setSingleChoiceItems.
        @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void onClick(DialogInterface dialog, int id) {
            if (getActivity() != null) {
                dialog.dismiss();
                // Open, tweet and copy always use the argument URL, not the page currently shown
                // in the WebView.
                String url = getRootLink();
                switch (id) {
                    case BROWSER_MENU_OPEN_LINK: // OPEN IN EXTERNAL BROWSER
                        // If no app handles ACTION_VIEW, the ActivityNotFoundException is only
                        // logged and the user sees no message.
                        try {
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            if (getActivity() != null) {
                                if (e != null) {
                                    Utils.logException(e);
                                }
                            }
                        }
                        break;
                    case BROWSER_MENU_TWEET_LINK: // TWEET LINK
                        // The link is stored before compose starts, and the cast on the next line
                        // requires the host activity to be a FootballActivity.
                        mTweetLink = url;
                        ((FootballActivity) getActivity()).startTweetCompose();
                        break;
                    case BROWSER_MENU_COPY_LINK: // COPY LINK TO CLIPBOARD
                        if (!TextUtils.isEmpty(url)) {
                            // Copies getRootLink, which is the same value as url checked just
                            // above.
                            ClipboardManagerWrapper.copyText(getActivity(), getRootLink());
                            Toast.makeText(getActivity(), getString(R.string.browser_copy_link_confirm), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, unlike getRootLink; a missing key leaves the
        // default tweet text null.
        mTweetDefaultText = getArguments().getString(EXTRA_ARG_DEFAULT_TWEET_TEXT);
    }

    @SuppressLint("SetJavaScriptEnabled") public View onCreateView(LayoutInflater inflater,
                                                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lay_browser, container, false);
        mBrowserNav = (BrowserNavView) v.findViewById(R.id.browser_nav);
        mBrowserNav.setCallback(this);

        mWebView = (WebView) v.findViewById(R.id.webview);
        // JavaScript is needed both by pages and by the javascript: URL that onPageRefresh uses to
        // reload.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The back and forward buttons are updated here and again in onPageFinished, so
                // they follow the WebView history as it changes.
                mBrowserNav.setPrevBtnState(view.canGoBack());
                mBrowserNav.setNextBtnState(view.canGoForward());
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description,
                                                  String failingUrl) {
                // A load error clears the title.
                setNavBarTitle("", true, false, true);
            }

            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page callbacks can arrive after the fragment has detached, so the title and
                // buttons are only updated while it is added.
                if (isAdded()) {
                    setNavBarTitle(view.getTitle(), true, false, true);
                    mBrowserNav.setPrevBtnState(view.canGoBack());
                    mBrowserNav.setNextBtnState(view.canGoForward());
                }
            }
        });

        // The initial load is skipped when the arguments carry no URL.
        String url = getRootLink();
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onPause() {
        super.onPause();
        if (mWebView != null) {
            callHiddenWebViewMethod("onPause");
        }
    }

    @Override public void onResume() {
        super.onResume();
        setNavBarTitle("", true, false, true);
        if (mWebView != null) {
            callHiddenWebViewMethod("onResume");
            // Loads the argument URL on every resume, so coming back to the screen returns to the
            // root link rather than the last page viewed.
            mWebView.loadUrl(getRootLink());
        }
    }

    private String getRootLink() {
        Bundle argumentsBundle = getArguments();
        // Returns null when there are no arguments or the key is absent.
        return argumentsBundle != null ? argumentsBundle.getString(EXTRA_ARG_URL) : null;
    }

    @Override public void refresh(Context context, boolean request_html) {
    }

    @Override protected String getCanonicalName() {
        return BrowserFragment.class.getCanonicalName();
    }

    @Override protected String[] getTweetInitialTextArray() {
        // Two elements: the default text and the link, which stays an empty string until the tweet
        // menu item is used.
        return new String[]{mTweetDefaultText, mTweetLink};
    }

    @Override protected void onRefreshButtonPressed() {
    }

    @Override protected boolean logEnterToFlurry() {
        return true;
    }

    @Override protected String getFlurryScreenName() {
        return "Browser";
    }

    @Override public void onPageRefresh() {
        // Reloads through the page's own JavaScript, passing true to location.reload.
        mWebView.loadUrl("javascript:window.location.reload( true )");
    }

    @Override public void onMenuShow() {
        String[] items =
                getActivity().getResources().getStringArray(R.array.browser_menu);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.browser_menu_title));
        // Passing -1 preselects no item; a tap goes straight to mOnMenuItemClickListener.
        alertDialogBuilder.setSingleChoiceItems(items, -1, mOnMenuItemClickListener);
        alertDialogBuilder.show();
    }

    /**
     * Each step is only taken when the WebView has history in that direction.
     */
    @Override public void onPageChange(int direction) {
        switch (direction) {
            case PAGE_NAVIGATION_BACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case PAGE_NAVIGATION_FORWARD:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
        }
    }

    // Calls a public no-argument WebView method by name through reflection
    private void callHiddenWebViewMethod(String name) {
        if (mWebView != null) {
            try {
                // getMethod only finds public methods; a missing method or a failed call prints a
                // stack trace and the fragment carries on.
                Method method = WebView.class.getMethod(name);
                method.invoke(mWebView);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
