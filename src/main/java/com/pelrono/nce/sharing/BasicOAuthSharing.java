/*
 * Base for sharing providers that post a text summary of a test through an OAuth-protected
 * service. doShare starts authorization and returns at once. On success the listener hops to the
 * UI handler and shows a dialog seeded with getInitialMessage. The edited text is then sent by the
 * subclass's shareText on a new thread. Subclasses supply the scheme, the dialog label, the
 * character limit and the actual post.
 */
package com.pelrono.nce.sharing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.pelrono.hardware.DeviceInfo;
import com.pelrono.nce.R;
import com.pelrono.nce.sharing.api.SharingProvider;
import com.pelrono.nce.sharing.api.SharingProviderListener;
import com.pelrono.nce.sharing.ui.ShareResultsDialog;
import com.pelrono.oauth.DialogError;
import com.pelrono.oauth.OAuthError;
import com.pelrono.oauth.OAuthHelper;
import com.pelrono.oauth.OAuthScheme;
import com.pelrono.protocols.contract.ExecutedPollInfo;

public abstract class BasicOAuthSharing implements SharingProvider 
{
	protected Context mCtx;
	protected Handler mUiHandler;
	
	public BasicOAuthSharing(Context ctx, Handler uiHandler)
	{
		mCtx = ctx;
		mUiHandler = uiHandler;
	}

	protected String getInitialMessage(ExecutedPollInfo poll)
	{
		// A network named "WiFi" in any letter case gives "a WIFI"; anything else names the
		// device's carrier, prefixed with @ and followed by 's.
		String networkType = poll.mNetworkUsed.toLowerCase().equals("wifi") ? "a WIFI" : String.format("@%s's", DeviceInfo.getInstance().getCarrierName());
		
		StringBuilder textBuilder = new StringBuilder();
		
		textBuilder.append(String.format("Just used @ExampleCo NCX to measure %s network", networkType));
		if(poll.mResultSummary.mDownloadAverage != -1)
		{
			textBuilder.append(String.format(": %.2fMb/s down", poll.mResultSummary.mDownloadAverage));
		}
		if(poll.mResultSummary.mLatencyAverage != -1)
		{
			// Each part is skipped when its average is -1. A download of 12.345 with latency 40
			// and loss 0.5 yields ": 12.35Mb/s down, 40ms latency and 0.50% packet loss". Without
			// a download figure, the latency part starts with a colon instead.
			textBuilder.append(String.format("%s %dms latency and %.2f%% packet loss", poll.mResultSummary.mDownloadAverage == -1 ? ":" : ",", poll.mResultSummary.mLatencyAverage, poll.mResultSummary.mLoss));
		}
		
		textBuilder.append(".");
		
		return textBuilder.toString();
	}
	
	public boolean doShare(final ExecutedPollInfo pollInfo, final SharingProviderListener listener) 
	{
		final OAuthHelper helper = new OAuthHelper(R.drawable.arrow_right);
		helper.authorize(mCtx, new Handler(), getScheme(), new OAuthListener()
		{
			@Override
			void onAuthenticated()
			{
				new ShareResultsDialog(mCtx, getMaxChars(), getDialogLabelId(), getInitialMessage(pollInfo), new ShareResultsDialog.ShareResultsDialogListener()
				{
					public void onTextReady(final String text) 
					{
						// shareText runs off the UI thread, so the listener is called on this
						// background thread.
						new Thread(new Runnable()
						{
							@Override
							public void run() {
								
								//call to shareText first, only then do the check
								if(shareText(helper, text) && listener != null)
								{
									listener.onResultsShared(BasicOAuthSharing.this);
								}		
							}
						}).start();
						
					}
				}).show();
			}
		});
		
		return true;
	}
	
	abstract protected OAuthScheme getScheme();
	
	abstract protected int getDialogLabelId();

	abstract protected int getMaxChars();
	
	abstract protected boolean shareText(OAuthHelper helper, String text);
	
	private abstract class OAuthListener implements OAuthHelper.DialogListener
	{
		abstract void onAuthenticated();
		
		@Override
		public void onComplete(Bundle values) 
		{
			mUiHandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					onAuthenticated();
				}
			});
		}
		
		/**
		 * Errors and cancel end the flow silently: no dialog, no share and no listener call.
		 */
		@Override
		public void onError(DialogError e) {}

		@Override
		public void onCancel() {}

		@Override
		public void onServiceError(OAuthError e) {}
	}
}
