/*
 * Posts text as a status update through twitter4j and fills in the Twitter-specific values the
 * OAuth sharing base class asks for: the consumer keys from the Twitter scheme, a dialog title, a
 * 120-character limit and a tracker label. shareText builds a new client on every call from those
 * consumer keys plus the user's access and secret tokens held by the helper.
 */
package com.pelrono.nce.sharing;

import android.content.Context;
import android.os.Handler;

import com.pelrono.nce.R;
import com.pelrono.oauth.OAuthHelper;
import com.pelrono.oauth.OAuthScheme;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterSharing extends BasicOAuthSharing {

    public TwitterSharing(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    protected boolean shareText(OAuthHelper helper, String text) {
        TwitterFactory tf = new TwitterFactory();
        Twitter twitter = tf.getInstance();
        twitter.setOAuthConsumer(getScheme().ConsumerKeys.ConsumerKey, getScheme().ConsumerKeys.ConsumerSecretKey);
        AccessToken accessToken = new AccessToken(helper.getAccessToken(), helper.getSecretToken());
        twitter.setOAuthAccessToken(accessToken);
        // A failed post, such as a network or API error, is printed and reported as false instead
        // of being thrown.
        try {
            twitter.updateStatus(text);
            return true;
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected OAuthScheme getScheme() {
        return OAuthScheme.TwitterScheme;
    }

    @Override
    protected int getDialogLabelId() {
        return R.string.share_twitter_title;
    }

    @Override
    protected int getMaxChars() {
        return 120;
    }

    @Override
    public String getTrackerLabel() {
        return "Share_Twitter";
    }
}
