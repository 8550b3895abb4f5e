/*
 * Runs the three steps of OAuth 1.0a with signpost. authorize creates the consumer and provider,
 * then fetches a request token on a new thread. It posts back through the Handler to open a dialog
 * whose WebView shows the provider's authorize page. When that page navigates to the scheme's
 * callback URL, the verifier is read, the dialog closes and the access token is fetched on another
 * thread. The listener then gets the token and secret in a Bundle. mConsumer carries the tokens
 * from one step to the next and is what the getters read, so authorize must have run before any of
 * them.
 */
package com.pelrono.oauth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;

/**
 * OAuth 1.0a flow on signpost: request token, authorize page in a WebView dialog, access token.
 * The tokens are network calls and run on worker threads; the dialog is shown through the Handler.
 */
public class OAuthHelper {

    /**
     * onComplete and onServiceError are called on worker threads. onError and onCancel are called
     * on the thread that delivers WebView and dialog events, so callers must switch threads
     * themselves before touching views.
     */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(DialogError e);

        void onCancel();

        void onServiceError(OAuthError e);
    }

    private final int mIconResId;
    private OAuthConsumer mConsumer;

    /**
     * The resource id is shown as the left icon of the authorize dialog.
     */
    public OAuthHelper(int drawableResId) {
        mIconResId = drawableResId;
    }

    public void authorize(final Context ctx, final Handler handler, final OAuthScheme scheme, final DialogListener listener) {
        // Each call replaces the consumer. The worker thread, the dialog and the getters all use
        // this one object.
        mConsumer = new CommonsHttpOAuthConsumer(scheme.ConsumerKeys.ConsumerKey, scheme.ConsumerKeys.ConsumerSecretKey);
        final OAuthProvider provider = new CommonsHttpOAuthProvider(scheme.RequestTokenUrl, scheme.AccessTokenUrl, scheme.AuthorizeUrl);

        // Fetching the request token is a network call, so it runs off the calling thread. The
        // Handler then brings the dialog back to its own thread, which must be one that can create
        // views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Signs the request with the consumer's keys and stores the request token in
                    // the consumer, which the access-token step needs later. It returns the
                    // authorize URL to open.
                    final String authUrl = provider.retrieveRequestToken(mConsumer, scheme.CallbackUrl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(ctx, authUrl, provider, scheme, listener);
                        }
                    });
                } catch (OAuthException e) {
                    // On failure no dialog is shown; the error reaches the listener on this worker
                    // thread.
                    listener.onServiceError(new OAuthError(e));
                }
            }
        }).start();
    }

    private void showDialog(Context ctx, String authUrl, final OAuthProvider provider, final OAuthScheme scheme,
            final DialogListener listener) {
        // ended is a one-element array so the anonymous listeners below can change it.
        final Dialog dialog = new Dialog(ctx);
        // Set once the flow has an outcome, so that dismissing the dialog then is no cancel.
        final boolean[] ended = {false};

        WebView web = new WebView(ctx);
        // JavaScript is enabled for the provider's authorize page.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other URL loads normally in the WebView. Only a URL starting with the
                // callback prefix ends the flow.
                if (!url.startsWith(scheme.CallbackUrl)) {
                    return false;
                }
                // For a callback such as callback + "?oauth_token=t&oauth_verifier=v", this yields
                // "v". If the parameter is absent, the null is passed on as it is.
                final String verifier = Uri.parse(url).getQueryParameter(OAuth.OAUTH_VERIFIER);
                // Marked before dismiss so the dismiss listener does not report this outcome as a
                // cancel.
                ended[0] = true;
                dialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exchanges the request token held by mConsumer for the access token
                            // and secret. After this, the getters below return the new pair.
                            provider.retrieveAccessToken(mConsumer, verifier);
                            Bundle values = new Bundle();
                            values.putString(OAuth.OAUTH_TOKEN, getAccessToken());
                            values.putString(OAuth.OAUTH_TOKEN_SECRET, getSecretToken());
                            listener.onComplete(values);
                        } catch (OAuthException e) {
                            listener.onServiceError(new OAuthError(e));
                        }
                    }
                }).start();
                // Returning true stops the WebView from trying to load the callback URL itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error ends the flow: it is marked, the dialog closes, and the error
                // code, description and URL go to the listener.
                ended[0] = true;
                dialog.dismiss();
                listener.onError(new DialogError(description, errorCode, failingUrl));
            }
        });

        // Android requires window features to be requested before setContentView. The icon can
        // only be set once the feature exists.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(web);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mIconResId);
        // A dismiss while ended is still false comes from the user closing the dialog, which is
        // reported as a cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!ended[0]) {
                    listener.onCancel();
                }
            }
        });
        web.loadUrl(authUrl);
        dialog.show();
    }

    /**
     * Returns the consumer of the latest authorize call. After onComplete it holds the access
     * token pair for signing API requests.
     */
    public OAuthConsumer getConsumer() {
        return mConsumer;
    }

    public String getAccessToken() {
        return mConsumer.getToken();
    }

    public String getSecretToken() {
        return mConsumer.getTokenSecret();
    }
}
