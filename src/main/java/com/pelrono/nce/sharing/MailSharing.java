/*
 * Builds an email report of a finished test and opens the system chooser for it. doShare rejects a
 * poll with no samples, logs the latency samples and builds an HTML body with ReportBuilder. It
 * saves an .ntx file from NtxGenerator and a screenshot of the result layout, then attaches
 * whichever of them saved. When the .ntx file could not be written, a dialog asks whether to send
 * without it. The chooser is started for result with EMAIL_TEST_REPORT, so the activity can tell
 * its result apart.
 */
package com.pelrono.nce.sharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrono.common.utils.FileUtils;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.nce.R;
import com.pelrono.nce.sharing.api.SharingProvider;
import com.pelrono.nce.sharing.api.SharingProviderListener;
import com.pelrono.ntx.NtxGenerator;
import com.pelrono.ntx.ReportBuilder;
import com.pelrono.protocols.contract.ExecutedPollInfo;
import com.pelrono.protocols.contract.ProtocolResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MailSharing implements SharingProvider
{
	public static final int EMAIL_TEST_REPORT = 3;
	
	private Activity mCtx;
	
	public MailSharing(Activity ctx)
	{
		this.mCtx = ctx;
	}
	
	public boolean doShare(ExecutedPollInfo poll, SharingProviderListener listener) 
	{
		// A null or empty sample list shows a toast and returns false; the listener is not called.
		if (poll.mPollData == null || poll.mPollData.size() == 0) 
		{
			Toast.makeText(mCtx , "No data was gathered.\nNothing to display", Toast.LENGTH_SHORT).show();
			
			return false;
		}

		StringBuilder reportBuilder;
		// Date and time come from one Date object, so the subject and the file name agree.
		Date date = new Date();

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		final String dateStr = dateFormat.format(date);
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
		String timeStr = timeFormat.format(date);
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		
		final String ntx = NtxGenerator.generate(poll);

		Log.d("NC", "Dumping raw test results");
		Log.d("NC", "--------------- dump start -------------");

		// Only latency entries are dumped; at 100% loss, latency is logged as 0.
		for (ProtocolResult entry : poll.mPollData)
		{
			if (entry.mSampleType == ProtocolResult.TYPE_LATENCY) 
			{
				if (entry.mLossPercent == 100) 
				{
					Log.d("NC", "<LAT>0.00</LAT>");
					Log.d("NC", "<LOS>100.00</LOS>");
				} 
				else 
				{
					Log.d("NC", "<LAT>" + entry.mRoundTripTime + ".00" + "</LAT>");
					Log.d("NC", "<LOS>" + "0.00" + "</LOS>");
				}
			}
		}
		Log.d("NC", "--------------- dump stop --------------");

		reportBuilder = ReportBuilder.build(poll, poll.mDestination.Address);

		String dest = poll.mDestination.Address.replace("/", "");
		dest = dest.replace("\\", "");
		dest = dest.replace(":", "");
		
		Location location = DeviceInfo.getInstance().getLocation();		
		// Latitude and longitude are rounded to two decimals, so 32.1234 and 34.5678 give
		// (32.12,34.57). A null location gives (NA,NA). The slashes of the MM/dd/yyyy date become
		// underscores.
		String fileName = "MobileNetworkConditions_from_" + (location != null ? "(" + decimalFormat.format(location.getLatitude()) + "," + decimalFormat.format(location.getLongitude()) + ")" : "(NA,NA)") + "_to_" + dest + "_" + dateStr.replace("/", "_") + "_" + timeStr;
		
		
		// save the generated file on the SD card (if it's available)
		Uri ntxUri = FileUtils.saveStringToFileOnSD("pelrono", fileName + ".ntx", ntx);
		
		// now prepare to actually SEND the report:
		final Intent sendMailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendMailIntent.setType("text/plain");
		
		sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, "Micro Focus Network Capture Express Network Monitor Results to " + poll.mDestination.Address + " on " + dateStr);
		
		View rootView = mCtx.findViewById(R.id.result_layout);
		Bitmap bitmap = FileUtils.loadBitmapFromView(rootView);
		// The screenshot uses the same base name with .png, so both attachments match.
		Uri imageUri = FileUtils.saveBitmapToFile("pelrono", fileName + ".png", bitmap);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (ntxUri != null)
			uris.add(ntxUri);
		if (imageUri != null)
			uris.add(imageUri);
		sendMailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		sendMailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(reportBuilder.toString()));
		// A null ntxUri means the save failed. The email is then sent only if the user taps yes,
		// with the screenshot alone if that was saved.
		if (ntxUri == null) {

			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) mCtx.findViewById(R.id.custom_dialog_root));

			final AlertDialog dialog = new AlertDialog.Builder(mCtx).create();
			dialog.setView(layout, 0, 0, 0, 0);

			TextView txt = (TextView) layout
					.findViewById(R.id.custome_dialog_text);
			txt
					.setText("SD card is unavailable,\ntherefore the .ntx file cannot be generated. "
							+ "Send the email without the file?");

			Button yesBtn = (Button) layout.findViewById(R.id.custome_dialog_yes);

			yesBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					mCtx.startActivityForResult(Intent.createChooser(sendMailIntent, "Share results by email..."), EMAIL_TEST_REPORT);
				}
			});

			Button noBtn = (Button) layout.findViewById(R.id.custome_dialog_no);
			noBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No only closes the dialog, and the intent is dropped.
					dialog.dismiss();

				}
			});

			dialog.show();

		} else {
			
			mCtx.startActivityForResult(Intent.createChooser(sendMailIntent, "Share results by email..."), EMAIL_TEST_REPORT);
		}
		
		// The listener fires as soon as the chooser is started or the dialog is shown, whatever
		// the user then picks.
		if(listener != null)
		{
			listener.onResultsShared(this);
		}
		
		return true;
	}

	public String getTrackerLabel() 
	{
		return "Share_Email";
	}

}
