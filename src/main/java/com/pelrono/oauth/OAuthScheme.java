/*
 * Holds immutable OAuth 1.0a settings for two providers. Each set has an API base, the request,
 * access and authorize token URLs, a callback URL and a consumer key pair. The constructor is
 * private, so the two constants are the only instances. OAuthHelper reads these fields directly
 * and recognises the end of the authorize step by matching WebView URLs against CallbackUrl as a
 * prefix.
 */
package com.pelrono.oauth;

/**
 * OAuth 1.0a settings of one provider. The app holds no consumer keys, so they are empty.
 */
public class OAuthScheme {

    /**
     * The constructor is package-private, so key pairs can only be built inside this package.
     */
    public static class Keys {
        public final String ConsumerKey;
        public final String ConsumerSecretKey;

        Keys(String consumerKey, String consumerSecretKey) {
            ConsumerKey = consumerKey;
            ConsumerSecretKey = consumerSecretKey;
        }
    }

    /**
     * The callback uses a custom scheme that the WebView is never asked to load. OAuthHelper
     * intercepts it by prefix.
     */
    public static final OAuthScheme TwitterScheme = new OAuthScheme(
            "https://api.twitter.com/1.1",
            "https://api.twitter.com/oauth/request_token",
            "https://api.twitter.com/oauth/access_token",
            "https://api.twitter.com/oauth/authorize",
            "nce-oauth://twitter",
            new Keys("", ""));

    public static final OAuthScheme LinkedInScheme = new OAuthScheme(
            "https://api.linkedin.com/v1",
            "https://api.linkedin.com/uas/oauth/requestToken",
            "https://api.linkedin.com/uas/oauth/accessToken",
            "https://www.linkedin.com/uas/oauth/authorize",
            "nce-oauth://linkedin",
            new Keys("", ""));

    /**
     * All fields are public and final, so a scheme cannot change after it is built.
     */
    public final String ApiEndPointUri;
    public final String RequestTokenUrl;
    public final String AccessTokenUrl;
    public final String AuthorizeUrl;
    public final String CallbackUrl;
    public final Keys ConsumerKeys;

    private OAuthScheme(String apiEndPointUri, String requestTokenUrl, String accessTokenUrl,
            String authorizeUrl, String callbackUrl, Keys consumerKeys) {
        ApiEndPointUri = apiEndPointUri;
        RequestTokenUrl = requestTokenUrl;
        AccessTokenUrl = accessTokenUrl;
        AuthorizeUrl = authorizeUrl;
        CallbackUrl = callbackUrl;
        ConsumerKeys = consumerKeys;
    }
}
