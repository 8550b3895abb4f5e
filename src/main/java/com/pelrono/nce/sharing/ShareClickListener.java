/*
 * Click handler for the share button. It fetches the current poll from its provider, hands it to a
 * sharing provider and records a tracker event once the provider reports success. Only email is
 * offered; the adapter shows SharingOption entries as rows with a label and an icon. Tracking is
 * posted to the supplied handler because providers may report from a background thread.
 */
package com.pelrono.nce.sharing;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrono.nce.R;
import com.pelrono.nce.sharing.api.SharingProvider;
import com.pelrono.nce.sharing.api.SharingProviderListener;
import com.pelrono.nce.tracker.Tracker;
import com.pelrono.protocols.contract.ExecutedPollInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

public class ShareClickListener implements View.OnClickListener, SharingProviderListener
{
	private Activity m_ctx;
	private ExecutePullInfoProvider m_pollInfoProvider;
	private Handler m_handler;
	
	public ShareClickListener(Activity ctx, Handler handler, ExecutePullInfoProvider pollInfoProvider)
	{
		m_ctx = ctx;
		m_pollInfoProvider = pollInfoProvider;
		m_handler = handler;
	}
	
	public void onClick(View v) 
	{
		ExecutedPollInfo pollInfo = m_pollInfoProvider.getPollInfo();

		// email is currently the only sharing option
		new SharingOption("Email", R.drawable.share_option_email,  new MailSharing(m_ctx)).Provider.doShare(pollInfo, this);
	}
	
	/**
	 * Reads the entity's body line by line and joins the lines with no separator, so a body with
	 * the lines "a" and "b" comes back as "ab".
	 */
	private static String entityToString(HttpEntity entity) throws IllegalStateException, IOException {
        
		StringBuilder httpResponseBody = new StringBuilder();
		InputStream inputStream;
        
			inputStream = entity.getContent();
		
			BufferedReader in = new BufferedReader(new InputStreamReader(                                        
                                    inputStream));          
                     
            String curLine = "";                                                                     
            while ((curLine = in.readLine()) != null) {                                              
            	httpResponseBody.append(curLine);                                                  
            } 
        
        return httpResponseBody.toString();
    }
	
	private class SharingAdapter extends BaseAdapter
	{
		private SharingOption[] m_items;
		
		public SharingAdapter(SharingOption[] items)
		{
			m_items = items;
		}

		public int getCount() 
		{
			return m_items.length;
		}

		public Object getItem(int position) 
		{
			return m_items[position];
		}

		public long getItemId(int position) 
		{
			// Ids come from the option's identity hash, since SharingOption does not override
			// hashCode.
			return m_items[position].hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row is reused as it is; a new row is inflated only when none is given.
			if(convertView == null)
			{
				LayoutInflater li = m_ctx.getLayoutInflater();
				convertView = li.inflate(R.layout.sharing_option_item, null);
			}
			
			SharingOption optionItem = (SharingOption)getItem(position);
			
			if(optionItem != null)
			{
				TextView optionLabel = (TextView)convertView.findViewById(R.id.sharing_label);
				ImageView optionIcon = (ImageView)convertView.findViewById(R.id.sharing_icon);
				
				optionLabel.setText(optionItem.Label);
				optionIcon.setImageResource(optionItem.IconId);
			}
			
			
			return convertView;
		}
	}
	
	private class SharingOption
	{
		public String Label;
		public int IconId;
		public SharingProvider Provider;
		
		public SharingOption(String label, int iconId, SharingProvider provider)
		{
			Label = label;
			IconId = iconId;
			Provider = provider;
		}
	}

	@Override
	public void onResultsShared(final SharingProvider provider) 
	{
		// Posting moves the tracker call onto the handler's thread, whichever thread the provider
		// calls from.
		m_handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Poll info is read again when the post runs, so the event uses whatever the
				// provider returns at that moment.
				ExecutedPollInfo pollInfo = m_pollInfoProvider.getPollInfo();
				Tracker.getInstance().trackTestEvent(provider.getTrackerLabel(), pollInfo.mDestination, pollInfo.mDuration);
			}
		});
	}
}
