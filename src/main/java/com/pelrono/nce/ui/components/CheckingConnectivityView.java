/*
 * Builds the screen shown while a connectivity test runs by inflating the select_destination
 * layout into this view and reconfiguring it. The selection layout, search box, start button, side
 * menu and logo are hidden, while the address bar, rotating circle and test-duration text are
 * shown. setDestination fills in the target address, and onAttachedToWindow starts a rotation
 * animation after a short delay. The stop button starts disabled and is enabled only through
 * toggleStopButton. When pressed, it asks the registered ConectivityListener to show a stop
 * warning, and the public dialogOn flag stops that warning from being requested again until
 * setDialogVisibility clears it.
 */
package com.pelrono.nce.ui.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrono.common.SLog;
import com.pelrono.entities.Destination;
import com.pelrono.entities.ResultsContainer;
import com.pelrono.nce.R;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.MainActivity;
import com.pelrono.nce.ui.components.views.BaseButton;
import com.pelrono.nce.ui.components.views.BaseTextView;
import com.pelrono.protocols.contract.ExecutionHandler;

public class CheckingConnectivityView extends LinearLayout {

	View containerView;
	LayoutInflater layoutInflater;
	private BaseTextView mDestinationText, testDuration;
	private FrameLayout mRotatingCircle;
	private BaseButton mStopButton;
	private Destination destination;
	/**
	 * True once a stop warning has been requested; until setDialogVisibility(false) clears it, the
	 * stop button's click does nothing.
	 */
	public  boolean dialogOn;
	ExecutionHandler eHandler;
	private RelativeLayout mAddressBarContainer;
	private TextView title;
	/**
	 * Must be set through setListener before the stop button can be pressed, since the click
	 * handler calls showStopWarning on it.
	 */
	ConectivityListener listener;
	private String TAG = "CheckingConectivityView"; 
	public CheckingConnectivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init uses the inflater, so it is fetched before init runs.
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}
	public void init() {
		SLog.d(TAG, "is results null?: "+ResultsContainer.print());
		containerView = layoutInflater.inflate(R.layout.select_destination,
				this);
		findViewById(R.id.main_side_menu).setVisibility(GONE);
		mDestinationText = (BaseTextView) containerView.findViewById(R.id.checking_conectivity_target);
		((BaseTextView)containerView.findViewById(R.id.main_button_text)).setText("");
		((BaseTextView)containerView.findViewById(R.id.main_button_text2)).setText(getContext().getString(R.string.checking_connectivity));
		mAddressBarContainer = (RelativeLayout) containerView.findViewById(R.id.select_destination_checking_address_bar);
		mAddressBarContainer.setVisibility(VISIBLE);

		containerView.findViewById(R.id.ti_searchbox).setVisibility(INVISIBLE);
		containerView.findViewById(R.id.btn_destination_start).setVisibility(INVISIBLE);
		title = (TextView) containerView.findViewById(R.id.select_destination_action_bar_title);
	    title.setText(R.string.capturing);
		mRotatingCircle = (FrameLayout) containerView.findViewById(R.id.select_destination_checking_circle);
		mRotatingCircle.setVisibility(View.VISIBLE);
         
		findViewById(R.id.select_destination_layout).setVisibility(View.GONE);
		
		testDuration = (BaseTextView) containerView.findViewById(R.id.checking_conectivity_test_duration);
		// The setting is divided by 60*1000 to get minutes, and only a quotient above 1 takes the
		// plural: 2 gives "2 minutes test", 1 gives "1 minute test".
		String duration =((Settings.getInstance().getDuration().mValue / (60*1000)) > 1)?"minutes":"minute";
        testDuration.setText(Settings.getInstance().getDuration().mValue / (60*1000) + " " + duration +" test");
		testDuration.setVisibility(View.VISIBLE);
		// A long press toasts the content description, which setDestination sets to the full
		// address.
		mDestinationText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		mStopButton =  (BaseButton) containerView.findViewById(R.id.checking_conectivity_stop_button);
		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Repeat taps are ignored until dialogOn is cleared, so showStopWarning is called
				// once per warning.
				if(!dialogOn){
					listener.showStopWarning();
					dialogOn = true;
				}
			}
		});

		containerView.findViewById(R.id.logo).setVisibility(INVISIBLE);
		
		// The stop button starts disabled; callers enable it with toggleStopButton(true).
		toggleStopButton(false);
		
	}

	public ExecutionHandler geteHandler() {
		return eHandler;
	}


	public void setDialogVisibility(boolean visibility){
		this.dialogOn = visibility;
	}

	public void toggleStopButton(boolean enabled){
		mStopButton.setEnabled(enabled);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The Handler binds to the looper of the thread attaching the view, so the runnable runs
		// on that thread about 500 ms later; each attach posts a new start.
		Handler animationHandler = new Handler();
		animationHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation a = AnimationUtils.loadAnimation(getContext(),R.anim.rotate);
				((ImageView)findViewById(R.id.checking_conectivity_two_dots)).startAnimation(a);
			}
		}, 500);
	}

	public void setDestination(Destination dest) {
		this.destination = dest;
		mDestinationText.setText(dest.Address);
		mDestinationText.setContentDescription(dest.Address);
	}

	public interface ConectivityListener {
		public void showStopWarning();
	}
	
	public void setListener(MainActivity activity) {
		this.listener = activity;
	}

	public void setProtocol(ExecutionHandler eHandler) {
		this.eHandler = eHandler;
	}

}
