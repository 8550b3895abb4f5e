/*
 * Foreground service that owns one PollingEngineBinder and returns it to every client that binds.
 * onCreate sets up the binder and then goes foreground with an ongoing notification whose tap
 * opens MainActivity. onDestroy stops any running task through the binder and removes the
 * notification. The large icon is the launcher image scaled to fit 120x120, and on API 21 and
 * above the small icon beside it is hidden.
 */
package com.pelrono.pollingengine;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.pelrono.nce.R;
import com.pelrono.nce.ui.MainActivity;

public class PollingEngineService extends Service {
	/**
	 * One binder per service instance, so all bound clients share the same task and handler.
	 */
	private final PollingEngineBinder pollingEngineBinder = new PollingEngineBinder();
	/**
	 * Android requires a non-zero id for startForeground.
	 */
	private final static int STATUS_MSG_ID = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		pollingEngineBinder.onCreate(this);
		// The binder is set up before the service goes foreground.
		startForeground(STATUS_MSG_ID, getNotification());
	}

	@SuppressWarnings("deprecation")
	private Notification getLegacyNotification() {
		Notification notification = new Notification(R.drawable.launcher, "NC Express", System.currentTimeMillis());
		Intent notificationIntent = new Intent(PollingEngineService.this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(PollingEngineService.this, 0, notificationIntent, 0);

		// Ongoing and no-clear flags keep the user from swiping the notification away.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
		notification.setLatestEventInfo(getApplicationContext(), "NC Express", "Return to application", contentIntent);

		notification.color = Color.parseColor("#333333");

		return notification;
	}

	private Notification getNotification() {
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 0);

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher);

		// fit the large icon into 120x120, keeping the aspect ratio
		int h = 120;
		int w = 120;
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// Scales the long side to 120 with integer division: a 192x144 bitmap gives h =
		// 144*120/192 = 90, so 120x90; a 144x192 bitmap gives 90x120.
		if (bWidth > bHeight) {
			h = bHeight * w / bWidth;
		} else {
			w = bWidth * h / bHeight;
		}
		// Filtering is off, so scaling uses nearest-neighbour sampling.
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.launcher)
				.setLargeIcon(resizedbitmap).setContentTitle("NC Express")
				.setContentText("Return to application").setAutoCancel(true);

		builder.setContentIntent(activity);

		Notification notification = builder.build();
		// Overrides any accent colour set by the builder.
		notification.color = this.getResources().getColor(R.color.greyHPEcolor);
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// hide the small icon shown next to the large one on API 21 and greater
			int right_icon_id = this.getResources().getIdentifier("right_icon", "id",
					android.R.class.getPackage().getName());
			// getIdentifier returns 0 when the framework has no "right_icon" id, and then no view
			// is changed.
			if (right_icon_id != 0) {
				// Each of the three views may be null, so each is checked before it is changed.
				if (notification.contentView != null) {
					notification.contentView.setViewVisibility(right_icon_id, View.INVISIBLE);
				}
				if (notification.headsUpContentView != null) {
					notification.headsUpContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
				}
				if (notification.bigContentView != null) {
					notification.bigContentView.setViewVisibility(right_icon_id, View.INVISIBLE);
				}
			}
		}

		return notification;

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder instance.
		return pollingEngineBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pollingEngineBinder.onDestroy();
		
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

}
