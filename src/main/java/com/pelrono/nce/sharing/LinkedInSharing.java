/*
 * Sends the user's text as a LinkedIn share. shareText fills a fixed JSON template, signs the POST
 * with the authorized OAuth consumer, executes it with a blocking HTTP client and reports success
 * as a boolean. The remaining overrides give BasicOAuthSharing the scheme, the dialog label, the
 * tracker label and a character limit of -1.
 */
package com.pelrono.nce.sharing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelrono.nce.R;
import com.pelrono.oauth.OAuthHelper;
import com.pelrono.oauth.OAuthScheme;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;

/**
 * Shares the results on LinkedIn by posting a signed json share request
 *
 */
public class LinkedInSharing extends BasicOAuthSharing 
{
	/**
	 * Appended directly after the scheme's API endpoint, with no separator added.
	 */
	private final String ShareUriPath = "/people/~/shares";
	/**
	 * The single %s takes the comment; the text put there must already be JSON-escaped and carry
	 * no surrounding quotes.
	 */
	private final String shareTemplate = "{\"comment\": \"%s\", \"content\": { \"title\": \"Pelrono NetworkCatcher Express\", \"description\": \"Download NetworkCapture Express Mobile now to begin measuring network conditions and improve the performance of your mobile applications.\", \"submitted-url\": \"https://play.google.com/store/apps/details?id=com.pelrono.nce&hl=en\",\"submitted-image-url\": \"http://media.example/blog-images/nc-logo.png\"},\"visibility\": {\"code\": \"anyone\"}}";
	
	public LinkedInSharing(Context ctx, Handler uiHandler) 
	{
		super(ctx, uiHandler);
	}
	
	@Override
	public String getTrackerLabel()
	{
		return "Share_LinkedIn";
	}
	
	@Override
	protected boolean shareText(OAuthHelper helper, String text) 
	{
		String uri = String.format("%s%s", OAuthScheme.LinkedInScheme.ApiEndPointUri, ShareUriPath);
		
		HttpPost post = new HttpPost(uri);
		post.addHeader("Content-Type", "application/json");
		post.addHeader("x-li-format", "json");
		// escape the user text so it stays a valid json string value
		String quoted = JSONObject.quote(text);
		// quote returns the escaped text inside double quotes, and substring drops the first and
		// last characters to remove them. A line break in the text therefore ends up as a
		// backslash followed by n.
		String json = String.format(shareTemplate, quoted.substring(1, quoted.length() - 1));
		
		try
		{
			HttpEntity entity = new StringEntity(json, "UTF-8");
			post.setEntity(entity);
		}
		catch (Exception e) {}
        
		try {
			// Signing comes after the headers and body are set and changes the request in place,
			// so the same post object is executed below.
			helper.getConsumer().sign(post);
		}
		catch(OAuthMessageSignerException e) {
			e.printStackTrace();
			return false;
		}
		catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
			return false;
		}
		catch (OAuthCommunicationException e) {
			e.printStackTrace();
			return false;
		}	

		// execute blocks until the response arrives; BasicOAuthSharing calls this method on its
		// own thread.
		HttpClient httpClient	= new DefaultHttpClient();
		
		try {
			
			// Signing and transport failures return false, and so does a status other than 201.
			BasicHttpResponse httpResponse = (BasicHttpResponse)httpClient.execute(post);
			StatusLine statusLine = httpResponse.getStatusLine();
			if(statusLine.getStatusCode() != 201)
			{
				Log.e("NC", "Failed to share via linkedIn: " + statusLine.toString());
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	protected OAuthScheme getScheme() 
	{
		return OAuthScheme.LinkedInScheme;
	}

	@Override
	protected int getDialogLabelId() 
	{
		return R.string.share_linkedin_title;
	}

	@Override
	protected int getMaxChars() 
	{
		return -1;
	}

}
