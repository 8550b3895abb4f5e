/*
 * Shows the results of one network test: the activity reads poll info, latency samples and a
 * values array (negative entries count as losses) from its starting Intent. It lays them out as
 * download arcs, latency texts, a smoothed latency line chart, packet-loss bars and test details.
 * onCreate runs everything in order: it builds the loss bars from allValues, sets up the arcs and
 * buttons, fills the arcs and texts, then posts a task that sizes the latency chart after layout
 * and only then feeds it latencyValues, cut to at most SIZE_OF_LATENCY_GRAPH points when longer.
 * The shown test date and time come from default shared preferences and are written there only
 * while still empty. The X returns RESULT_OK with the partial flag and values; back asks first and
 * returns RESULT_CANCELED with isExitApp.
 */
package com.pelrono.nce.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.pelrono.common.SLog;
import com.pelrono.entities.TestResults;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.nce.R;
import com.pelrono.nce.sharing.ExecutePullInfoProvider;
import com.pelrono.nce.sharing.ShareClickListener;
import com.pelrono.nce.ui.components.ArcView;
import com.pelrono.nce.ui.components.TestUiView;
import com.pelrono.nce.ui.components.views.BaseTextView;
import com.pelrono.oauth.Util;
import com.pelrono.protocols.contract.ExecutedPollInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TestSummaryActivity extends Activity {

	/**
	 * Most points drawn in the latency chart; longer arrays are cut down by
	 * summerizedLatencyValues before the chart is filled.
	 */
	private static final int SIZE_OF_LATENCY_GRAPH = 20;
	/**
	 * Intent extra key used both to read whether the results are partial and to send that flag
	 * back when the X closes the screen.
	 */
	private static String IS_PARTIAL_RESLUTS = "isPartialResults";
	/**
	 * Request code checked in onActivityResult, where a RESULT_OK reply to it closes this screen.
	 */
	public static final int EMAIL_TEST_REPORT = 3;
	/**
	 * Preference keys read in onCreate and written by populateInfo only while the stored time is
	 * still empty.
	 */
	private static String TEST_TIME = "testTime";
	private static String TEST_TIME_DATE = "testTimeDate";
	private ArcView minDownloadWheel;
	private ArcView avgDownloadWheel;
	private ArcView maxDownloadWheel;
	/**
	 * Parcelable "PollInfo" from the starting Intent; fillInResults, populateInfo and
	 * initilizeChart dereference it with no null check, so the screen expects it to be present.
	 */
	private ExecutedPollInfo mPollInfo;
	private String TAG = "TestSummaryActivity";
	/**
	 * Duration in milliseconds of the arc, loss bar and latency line animations.
	 */
	private int ANIM_TIME = 3000;
	/**
	 * Latency samples from KEY_LATENCY_VALUES; replaced by the summarized array when longer than
	 * SIZE_OF_LATENCY_GRAPH, and setData reads whatever this field holds at that moment.
	 */
	private float[] latencyValues;
	/**
	 * Values from KEY_ALL_VALUES; each negative entry counts as one loss in its loss-chart cell,
	 * and the array is handed back in the result when the X closes the screen.
	 */
	private float[] allValues;
	private LineChart mLatencyChart;
	private BarChart mLossChart;
	private View mLatencyResultsContainer;
	private boolean isPartialResults; 
	private TestResults partialResults;
	
	private HashMap downLoadData;
	private HashMap latencyData;
	private boolean noGps;
	/**
	 * Shown date and time strings, loaded in onCreate and set to the current time by populateInfo
	 * when nothing was stored yet.
	 */
	private String lastTestTimeDate;
	private String lastTestTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Sets the slide-up enter animation; the X button uses the matching slide-down pair when
		// it finishes the activity.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_layout);
		// On Lollipop and later the status bar is drawn opaque in the toolbar colour; the
		// translucent flag has to be cleared and the bar-background flag set for setStatusBarColor
		// to take effect.
		if (Util.isLollipop()) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.toolBarColor));
		}
		
	SLog.d(TAG+" system", "onCreate TestSummeryActivity");
	// A missing partial flag means full results; a missing PollInfo leaves mPollInfo null.
	isPartialResults = getIntent().getBooleanExtra(IS_PARTIAL_RESLUTS, false);
	mPollInfo = getIntent().getParcelableExtra(
				 "PollInfo");
	// An empty string means no test time has been stored; populateInfo then stores the current
	// one.
	lastTestTime = PreferenceManager.getDefaultSharedPreferences(this)
				 .getString(TEST_TIME,"");
	lastTestTimeDate = PreferenceManager.getDefaultSharedPreferences(this)
			 .getString(TEST_TIME_DATE,"");
	SLog.d("MainActivity", "lastTestTime: "+lastTestTime);
	if(mPollInfo!=null){
	SLog.d(TAG, "loss percent: "+mPollInfo.mResultSummary.mLoss);	
	}

	SLog.d(TAG, "is results partial: "+isPartialResults);

	//set the bar chart:
    latencyValues = getIntent().getFloatArrayExtra("KEY_LATENCY_VALUES");

	// The loss chart is a bare strip of bars: no axes, grid, legend, labels or touch, and zero
	// viewport offsets so the bars fill the whole view.
	mLossChart = (BarChart) findViewById(R.id.packet_loss_chart);
    mLossChart.setDescription("");
	// An empty BarData is set first because addLossEntry only appends when the chart already has
	// data; it creates the single data set on its first call.
	BarData data = new BarData();
	mLossChart.setData(data);
	mLossChart.getXAxis().setEnabled(false);
	mLossChart.getAxisLeft().setEnabled(false);
	mLossChart.getAxisRight().setEnabled(false);
	mLossChart.setDrawGridBackground(false);
	mLossChart.getLegend().setEnabled(false);
	mLossChart.setTouchEnabled(false);
	mLossChart.setNoDataText("");
	mLossChart.setViewPortOffsets(0f, 0f, 0f, 0f);
	mLossChart.invalidate();
	// Rotating 180 degrees about the X axis turns the chart upside down, so the bars hang from the
	// top edge instead of rising from the bottom.
	mLossChart.setRotationX(180);


	allValues = getIntent().getFloatArrayExtra("KEY_ALL_VALUES");
	int valuesInEachCell=0; 
	int moduloCounter = 0;
	int nextWrap=0;
	int currentPos=0; 
	// Without KEY_ALL_VALUES the loss chart is left with no entries and an empty no-data text.
	if(allValues!= null){
		// Entries are appended in order: this leading bar of 5, then LOSS_CHART_NUM_OF_VALUES zero
		// bars, then one bar per cell below, 81 entries in all, of which only the last 40 are
		// scrolled into view.
		addLossEntry(5);
		//calculate the number of values to insert for every cell. this is achived by number of values divided by LOSS_CHART_NUM_OF_VALUES (total number of cells).
			for(int i=0; i<LOSS_CHART_NUM_OF_VALUES; i++){
				addLossEntry(0);
			}
			// Splits the values into LOSS_CHART_NUM_OF_VALUES consecutive cells. For 100 values,
			// valuesInEachCell is 2 and moduloCounter is 20, so cells 0-19 hold 3 values and cells
			// 20-39 hold 2, covering 3*20 + 2*20 = 100. With fewer than 40 values, e.g. 10, cells
			// 0-9 get one value each and cells 10-39 stay at 0.
			valuesInEachCell = allValues.length/LOSS_CHART_NUM_OF_VALUES;
			moduloCounter = allValues.length%LOSS_CHART_NUM_OF_VALUES;
			// Holds each cell's raw negative count during the scan and its converted loss level
			// after it.
			int[] countersLossValues = new int[LOSS_CHART_NUM_OF_VALUES];
			// nextWrap is the index of the first value of the next cell, and currentWrapDivider is
			// the size of the current cell.
			nextWrap = valuesInEachCell + ((moduloCounter>0) ? 1 : 0);
			int currentWrapDivider = nextWrap;
			for(int i=0; i<allValues.length; i++){ // every time we get to the next wrap, we create 1 value, based on the sum of negative values devided by total number of counted
				if(i==nextWrap){                  // values. hence, in case all values are negative, we will get 100%. 
					// A cell's count becomes a loss level when the scan crosses into the next cell;
					// the last cell is converted after the scan. For 2 negative values in a 3-value
					// cell, this passes 2*100/3 = 66 (integer division) to the rounding helper.
					if(currentWrapDivider>0) {
						countersLossValues[currentPos] = TestUiView.roundUpPacketLossPresentege(countersLossValues[currentPos]*100/currentWrapDivider); //calculate percent 
						lossValuesMap.put(currentPos, countersLossValues[currentPos]);
					}
					//TODO: recheck if valuesInEachCell should stay....
					currentPos++;
					// the first moduloCounter cells get one extra value
					currentWrapDivider = valuesInEachCell + ((moduloCounter>currentPos) ? 1 : 0);
					// For 100 values the wraps fall at 3, 6, ..., 60, then at 62, 64, ... once the
					// cells shrink to 2.
					nextWrap = nextWrap + currentWrapDivider;
				}
				// Checked after the wrap test, so the value sitting at a wrap index counts toward
				// the new cell.
				if(allValues[i]<0){
					countersLossValues[currentPos]++;
				}
				// The map keeps the last non-zero count recorded for each cell during the scan, and
				// the cell's level once it is converted. A cell with no losses never gets an entry.
				if(countersLossValues[currentPos]>0) {
					lossValuesMap.put(currentPos, countersLossValues[currentPos]);
				}
				SLog.d(TAG, "is null index:"+currentPos+"-"+countersLossValues[currentPos]);
			}
			// the last cell is converted the same way once the scan ends
			if(currentWrapDivider>0) {
				// When allValues is empty, valuesInEachCell, moduloCounter and the divider are all
				// 0, so the scan never runs, this conversion is skipped (no division by zero) and
				// every cell stays 0.
				countersLossValues[currentPos] = TestUiView.roundUpPacketLossPresentege(countersLossValues[currentPos]*100/currentWrapDivider);
				lossValuesMap.put(currentPos, countersLossValues[currentPos]);
			}

			if(countersLossValues!=null) {
				for(int i=0; i<countersLossValues.length; i++){
					Log.d(TAG, "is null? countersLossValues at:  "+i+" is: "+countersLossValues[i]);
					// A positive level stored in the map replaces the array entry before its bar
					// is added; cells with no map entry keep their array value, which is 0 for
					// cells no value reached.
					if(lossValuesMap.get(i)!=null && lossValuesMap.get(i) > 0) {
						countersLossValues[i] = lossValuesMap.get(i);
						Log.d(TAG, "i have saved this value: "+lossValuesMap.get(i)+" in index: "+i);
					}

					addLossEntry(countersLossValues[i]);
				}
				//after adding all of the data move the view to the last LOSS_CHART_NUM_OF_VALUES bars of the chart
				int counterToView = mLossChart.getData().getDataSets().get(0).getEntryCount() - LOSS_CHART_NUM_OF_VALUES; 
				mLossChart.moveViewToX(counterToView);
			}else{
				SLog.e(TAG, "countersLossValues is null");
			}
			mLossChart.invalidate();
			mLossChart.animateY(ANIM_TIME);
			printChartData();

	}

	Button shareButton = (Button) findViewById(R.id.btn_share);
	mLatencyChart = (LineChart) findViewById(R.id.results_latency_chart);
	mLatencyResultsContainer = findViewById(R.id.latency_results_container);
	
	// /Set the arcs
	initilizeWheels();
	
	// Share button
	shareButton.setOnClickListener(new ShareClickListener(this, new Handler(),
			new ExecutePullInfoProvider() {
				
				// The poll info is fetched only when the share listener asks for it; it is logged
				// first, so it must not be null by then.
				@Override
				public ExecutedPollInfo getPollInfo() {
					printPollInfo(mPollInfo);
					return mPollInfo;
				}
			}));
	
	((LinearLayout) findViewById(R.id.x_btn_container))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// When the activity is embedded under a parent, the result goes to the parent
					// instead.
					if (getParent() == null) {
						setResult(Activity.RESULT_OK, intent);
					} else {
						getParent().setResult(Activity.RESULT_OK, intent);
					}
					
					intent.putExtra(IS_PARTIAL_RESLUTS, isPartialResults);
					intent.putExtra("KEY_ALL_VALUES", allValues);
					TestSummaryActivity.this.finish();
					// Called right after finish so the slide-down pair replaces the default exit
					// animation.
					TestSummaryActivity.this.overridePendingTransition(
							R.anim.slide_in_down, R.anim.slide_out_down);
				}
			});
	//fill in the test results
	fillInResults();
	//set the details of the test
	populateInfo();
	
	//The chart should eb resized after the other elements have been measured
	mLatencyResultsContainer.post(new Runnable() {

		@Override
		public void run() {
			// Runs after the layout pass, when the container and texts have real sizes; read
			// earlier, getHeight would return 0.
			BaseTextView minView = (BaseTextView) findViewById(R.id.results_latency_min);
			BaseTextView avgView = (BaseTextView) findViewById(R.id.results_latency_avg);
			BaseTextView maxView = (BaseTextView) findViewById(R.id.results_latency_max);
			
			BaseTextView minUnitView = (BaseTextView) findViewById(R.id.results_latency_min_unit);
			BaseTextView avgUnitView = (BaseTextView) findViewById(R.id.results_latency_avg_unit);
			BaseTextView maxUnitView = (BaseTextView) findViewById(R.id.results_latency_max_unit);
			
			BaseTextView maxMsView = (BaseTextView) findViewById(R.id.results_max_ms);
			
			int desiredWidth = Math.max(
					minView.getWidth(), 
					Math.max(
							avgView.getWidth(), 
							maxView.getWidth() + maxMsView.getWidth()));
			
			ViewGroup.LayoutParams layoutParams = mLatencyChart.getLayoutParams();
			// The chart takes two thirds of the container height, e.g. 300 - 300/3 = 200 px;
			// integer division drops any remainder.
			layoutParams.height = mLatencyResultsContainer.getHeight() - mLatencyResultsContainer.getHeight() / 3;
			SLog.d(TAG, "DESIRED HEIGHT: "+ (mLatencyResultsContainer.getHeight() - mLatencyResultsContainer.getHeight()/3)  );
			SLog.d(TAG, "DESIRED WIDTH: "+ (mLatencyResultsContainer.getWidth() - (desiredWidth + maxUnitView.getWidth() + maxUnitView.getWidth() / 2) ));
			mLatencyChart.setLayoutParams(layoutParams);
			mLatencyResultsContainer.requestLayout();
			mLatencyChart.requestLayout();
			// A missing or empty latency array leaves the chart blank with an empty no-data text.
			if (latencyValues != null && latencyValues.length > 0) { 
				if (latencyValues.length > SIZE_OF_LATENCY_GRAPH) {
					// Must run before initilizeChart, since setData reads the latencyValues field
					// this call replaces.
					summerizedLatencyValues();
				}
				initilizeChart(mLatencyChart);
			} else {
				mLatencyChart.setNoDataText("");
			}
		}
		
	});
}

	/**
	 * Logs the download average; the share provider calls it before handing over the poll info, so
	 * epi must not be null.
	 */
	public void printPollInfo(ExecutedPollInfo epi) {
		SLog.d(TAG, "--------------------------------");
		SLog.d(TAG, "download avarage: " + epi.mResultSummary.mDownloadAverage);
	}

	/**
	 * Logs each loss bar above zero, from x index 0 through the last entry.
	 */
	public void printChartData() {
		for(int i=0; i< mLossChart.getData().getDataSetByIndex(0).getEntryCount(); i++){
			if(mLossChart.getData().getDataSetByIndex(0).getEntryForXIndex(i).getVal()>0) {
				Log.d(TAG, "is null? entry: " + i + ": " + mLossChart.getData().getDataSetByIndex(0).getEntryForXIndex(i).getVal());
			}
		}
	}

	//vars for packet loss chart
	private final int BY_VALUE = 0;
	/**
	 * Sort modes for GraphPointComparator: BY_VALUE orders by latency, any other mode by original
	 * index.
	 */
	private final int BY_INDEX = 1; 

	/**
	 * Cell index to loss value, filled during the scan in onCreate. Though declared below
	 * onCreate, this and LOSS_CHART_NUM_OF_VALUES are instance fields set when the activity object
	 * is constructed, so they are ready there.
	 */
	HashMap<Integer,Integer> lossValuesMap = new HashMap<>();
	private final int LOSS_CHART_NUM_OF_VALUES = 40; //this is the amount of bars in the packet loss chart 

	/**
	 * Builds the single bar set the loss chart uses: 20% gap between bars, no value labels, tied
	 * to the left axis.
	 */
	private BarDataSet createBarSet(){
		ArrayList<BarEntry> values = new ArrayList<>();
		BarDataSet set1 = new BarDataSet(values, "");
		set1.setBarSpacePercent(20f);
		set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		set1.setValueTextSize(10f);
		set1.setDrawValues(false);

		return set1;
	}

	/**
	 * Appends one bar after the existing ones: its x index is the set's current entry count, and
	 * an empty x label is added with it, so labels and entries stay the same length. Does nothing
	 * if the chart has no BarData.
	 */
	public void addLossEntry(float value) {
		BarData data = mLossChart.getData();
	
		if (data != null) {
			BarDataSet set = data.getDataSetByIndex(0);
			if (set == null) {
				set = createBarSet();
				data.addDataSet(set);
			}
			
			set.setColor(getResources().getColor(R.color.unfinishedArcColor));
			
			data.addXValue("");
			data.addEntry(new BarEntry(value, set.getEntryCount()), 0);
			// limit the number of visible entries

			mLossChart.setVisibleXRange(LOSS_CHART_NUM_OF_VALUES);
			// Makes the chart recompute its ranges after the new entry and requests a redraw;
			// onCreate thus triggers this once per appended bar.
			mLossChart.notifyDataSetChanged();
			mLossChart.invalidate();
		}
	}

	/**
	 * Looks up the three download arcs and styles their Mbps unit text; must run before
	 * fillInResults, which animates these fields.
	 */
	private void initilizeWheels() {
		minDownloadWheel = (ArcView) findViewById(R.id.results_min_download);
		avgDownloadWheel = (ArcView) findViewById(R.id.results_avg_download);
		maxDownloadWheel = (ArcView) findViewById(R.id.results_max_download);

		minDownloadWheel.setBottomText("Mbps");
		avgDownloadWheel.setBottomText("Mbps");
		maxDownloadWheel.setBottomText("Mbps");
		minDownloadWheel.setBottomTextSize(15f);
		avgDownloadWheel.setBottomTextSize(15f);
		maxDownloadWheel.setBottomTextSize(15f);
		minDownloadWheel
				.setTextColor(getResources().getColor(R.color.blackHPEcolor));
		avgDownloadWheel
				.setTextColor(getResources().getColor(R.color.blackHPEcolor));
		maxDownloadWheel
				.setTextColor(getResources().getColor(R.color.blackHPEcolor));
		minDownloadWheel
				.setUnitTextColor(getResources().getColor(R.color.greyHPEcolor));
		avgDownloadWheel
				.setUnitTextColor(getResources().getColor(R.color.greyHPEcolor));
		maxDownloadWheel
				.setUnitTextColor(getResources().getColor(R.color.greyHPEcolor));
		minDownloadWheel.invalidate();
		avgDownloadWheel.invalidate();
		maxDownloadWheel.invalidate();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Redraws the loss chart and the max arc once the activity has resumed.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		mLossChart.invalidate();
		maxDownloadWheel.invalidate();
	}
	
	/**
	 * Styles the latency line chart with legend, axes and grid off, fills it through setData, and
	 * animates the line from left to right over ANIM_TIME.
	 */
	private void initilizeChart(LineChart latencyChart){
		// no description text
		latencyChart.setDescription("");
		latencyChart.setNoDataTextDescription("");
		latencyChart.setNoDataText("");

		// enable touch gestures
		latencyChart.setTouchEnabled(true);
		Legend l = latencyChart.getLegend();
		l.setEnabled(false);
		latencyChart.setDragEnabled(true);

		latencyChart.setScaleEnabled(true);
		// This later call wins over the earlier setTouchEnabled(true), so the chart takes no
		// touches.
		latencyChart.setTouchEnabled(false);
		latencyChart.setHighlightIndicatorEnabled(false);
		latencyChart.getAxisRight().setEnabled(false);
		latencyChart.getAxisLeft().setEnabled(false);
		latencyChart.getXAxis().setEnabled(false);
		latencyChart.setDrawGridBackground(false);
		setData(latencyChart);
		
		int avgLat = -1;
		
		avgLat = (mPollInfo.mResultSummary.mLatencyMaximum + mPollInfo.mResultSummary.mLatencyMinimum )/2;
	
		// The left axis is not forced to start at zero, so the line spans the samples' own range.
		latencyChart.getAxisLeft().setStartAtZero(false);
		
		latencyChart.fitScreen();
		latencyChart.animateX(ANIM_TIME);
		latencyChart.invalidate();
	}
	 
	/**
	 * Largest latency sample, starting from 0, so an array with no positive values returns 0;
	 * latencyValues must not be null.
	 */
	public float getMaxValue(){
		float max =0;
		for(int i=0; i<latencyValues.length; i++){
			if(latencyValues[i]>max){
				max = latencyValues[i];
			}
		}
		return max;
	}
	
	/**
	 * Puts one point per latency sample at x equal to its array index, with that index as its x
	 * label, drawn as a cubic smoothed line without circles or value labels.
	 */
	private void setData(LineChart latencyChart) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < latencyValues.length; i++) {
			xVals.add((i ) + "");
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < latencyValues.length; i++) {
			yVals.add(new Entry(latencyValues[i], i));
		}
		latencyChart.setVisibleYRange(10f, YAxis.AxisDependency.LEFT);
		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "");
		set1.setColor(getResources().getColor(R.color.unfinishedArcColor));
		 set1.setLineWidth(2.5f);

		set1.setDrawCircles(false);
		
     set1.setAxisDependency(YAxis.AxisDependency.LEFT);
     set1.setDrawValues(false);
     set1.setDrawCubic(true);
		 
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// set data
		latencyChart.setData(data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a RESULT_OK reply to EMAIL_TEST_REPORT closes the screen; any other result leaves
		// it open.
		if (requestCode == EMAIL_TEST_REPORT
				&& resultCode == Activity.RESULT_OK) {

			// close test summary screen if user press yes
			finish();

		}
	}
	
	/**
	 * Replaces the default back action with a yes/no dialog; super is not called, so back alone
	 * never closes the screen.
	 */
	@Override
	public void onBackPressed() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.custom_dialog_root));
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(layout, 0, 0, 0, 0);
		((BaseTextView) layout.findViewById(R.id.custome_dialog_text))
				.setText(getText(R.string.are_you_sure_you_want_to_exit));
		Button yesButton = (Button) layout.findViewById(R.id.custome_dialog_yes);
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Yes returns RESULT_CANCELED, to the parent if there is one, with isExitApp set
				// to true on the result Intent.
				Intent intent = new Intent();
				if (getParent() == null) {
					setResult(Activity.RESULT_CANCELED, intent);
				} else {
					getParent().setResult(Activity.RESULT_CANCELED, intent);
				}
				intent.putExtra("isExitApp", true);
				TestSummaryActivity.this.finish();
			}
		});
		Button noButton = (Button) layout.findViewById(R.id.custome_dialog_no);
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Sends the summary values to the arcs and latency texts. A value of -1 marks a missing
	 * measurement: that arc is not animated and that text keeps its layout value.
	 */
	private void fillInResults() {
		
		if (mPollInfo.mResultSummary.mDownloadMinimum != -1.0) {
			minDownloadWheel.animateProgress((float) mPollInfo.mResultSummary.mDownloadMinimum, ANIM_TIME);
		}
		
		if (mPollInfo.mResultSummary.mDownloadMaximum != -1.0) {
			maxDownloadWheel.animateProgress((float)mPollInfo.mResultSummary.mDownloadMaximum, ANIM_TIME);
		}
		
		if (mPollInfo.mResultSummary.mDownloadAverage != -1.0) {
			avgDownloadWheel.animateProgress((float)mPollInfo.mResultSummary.mDownloadAverage, ANIM_TIME);
		}
		
		BaseTextView minLatencyTextView = (BaseTextView) findViewById(R.id.results_latency_min);
		BaseTextView avgLatencyTextView = (BaseTextView) findViewById(R.id.results_latency_avg);
		BaseTextView maxLatencyTextView = (BaseTextView) findViewById(R.id.results_latency_max);
		
		if (mPollInfo.mResultSummary.mLatencyMinimum!= -1) {
			minLatencyTextView.setText(Integer.toString(mPollInfo.mResultSummary.mLatencyMinimum));
		}
		
		if (mPollInfo.mResultSummary.mLatencyMaximum!= -1) {
			maxLatencyTextView.setText(Integer.toString(mPollInfo.mResultSummary.mLatencyMaximum));
		}
		
		if (mPollInfo.mResultSummary.mLatencyAverage!= -1) {
			avgLatencyTextView.setText(Integer.toString(mPollInfo.mResultSummary.mLatencyAverage));
		}
		//set the avrage loss:
		BaseTextView avgPacketView = (BaseTextView) findViewById(R.id.results_packet_avg);
		// A loss of -1 is shown as 0.0.
		if (mPollInfo.mResultSummary.mLoss!= -1f) {
			//set decimal digit:
						DecimalFormat df = new DecimalFormat();
						// A fixed '.' separator keeps the text parseable by Float.valueOf in
						// locales that use a comma. A loss of 1.234 becomes "1.23", then 1.23f,
						// before the one-digit rounding.
						df.applyPattern("0.00");
						DecimalFormatSymbols sym = new DecimalFormatSymbols();

						sym.setDecimalSeparator('.');
						df.setDecimalFormatSymbols(sym);
						float res = Float.valueOf(df.format((mPollInfo.mResultSummary.mLoss)));
						// round to one decimal digit
						String lossText = String.valueOf(Util.round(res, 1));
						// A bare "0" is padded to "0.0" so it matches the text shown for a missing
						// loss.
						if(lossText.equals("0")){
							lossText = lossText+".0";
						}
			//set the text:
			avgPacketView.setText(lossText);	
		}else{
			avgPacketView.setText("0.0");
		}		
	}

	/**
	 * Fills the detail rows: destination, duration, network, carrier, location, date and time.
	 * Full results show whole minutes; partial ones show minutes:seconds in red.
	 */
	private void populateInfo() {
		
		BaseTextView hostTextView = (BaseTextView) findViewById(R.id.destination);
		BaseTextView durationTextView = (BaseTextView) findViewById(R.id.duration);
		BaseTextView durationTextViewPrefix = (BaseTextView) findViewById(R.id.duration_prefix);
		BaseTextView locationTextView = (BaseTextView) findViewById(R.id.location);
		BaseTextView dateTextView = (BaseTextView) findViewById(R.id.date);
		BaseTextView timeTextView = (BaseTextView) findViewById(R.id.time_of_test);
		BaseTextView connectionTextView = (BaseTextView) findViewById(R.id.connection);
		BaseTextView carrierTextView = (BaseTextView) findViewById(R.id.carrier);
		DeviceInfo deviceInfo = DeviceInfo.getInstance();

		hostTextView.setText(mPollInfo.mDestination.Address);
		
		if(!isPartialResults){
			// Whole minutes, truncated: 150000 ms gives 2.5 and is shown as 2.
			durationTextView.setText(Integer.toString((int)(mPollInfo.mExecutionDurationInMilliseconds/60000.0f)));
		}else{
			// partial results show the duration as minutes:seconds
			Log.d("timeTest", " epi.mExecutionDurationInMilliseconds Time: "+Util.getTime(mPollInfo.mExecutionDurationInMilliseconds));
			// Seconds within the last minute, zero-padded below 10: 125000 ms is 2 minutes and 125
			// - 120 = 5 seconds, shown as 2:05, while 135000 ms shows as 2:15.
			if((TimeUnit.MILLISECONDS.toSeconds(mPollInfo.mExecutionDurationInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPollInfo.mExecutionDurationInMilliseconds))) < 10){
				durationTextView.setText(String.format("%d:0%d", TimeUnit.MILLISECONDS.toMinutes(mPollInfo.mExecutionDurationInMilliseconds),  TimeUnit.MILLISECONDS.toSeconds(mPollInfo.mExecutionDurationInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPollInfo.mExecutionDurationInMilliseconds))));
			}else{
				durationTextView.setText(String.format("%d:%d", 
						TimeUnit.MILLISECONDS.toMinutes(mPollInfo.mExecutionDurationInMilliseconds), 
						TimeUnit.MILLISECONDS.toSeconds(mPollInfo.mExecutionDurationInMilliseconds) - 
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPollInfo.mExecutionDurationInMilliseconds))));
			}
			durationTextView.setTextColor(android.graphics.Color.RED);
			durationTextViewPrefix.setTextColor(android.graphics.Color.RED);
		}
		
		connectionTextView.setText(mPollInfo.mNetworkUsed);
		carrierTextView.setText(deviceInfo.getCarrierName());

		// Airplane mode overrides the carrier name set just above.
		if (DeviceInfo.isAirplaneModeOn(this)) {
			carrierTextView.setText("Airplane mode");
		}
		
		// Coordinates appear with two decimals only when a location is known and GPS is on;
		// otherwise the not-available string is shown.
		if(deviceInfo.getLocation()!= null && DeviceInfo.isGpsOn(this)){
			locationTextView.setText(String.format("(%.2f,%.2f)", deviceInfo.getLocation().getLatitude(), deviceInfo.getLocation().getLongitude()));
		}else{
			locationTextView.setText(R.string.location_services_na);
			
		}
		
		
		long now;
		Calendar calendar = Calendar.getInstance();         
		now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		
		// Both formatters use the device's default locale.
		final SimpleDateFormat dateSdf = new SimpleDateFormat("dd/MM/yy");
		final SimpleDateFormat timeSdf = new SimpleDateFormat("kk:mm");
		// The values are written only when none are stored yet, so later runs keep showing the
		// first stored values. As in MainActivity, TEST_TIME holds the kk:mm text (hours 1-24)
		// and TEST_TIME_DATE holds the dd/MM/yy text.
		if(lastTestTime.equals("")){
			SLog.d("MainActivity", "lastTestTime 695: "+lastTestTime);
			lastTestTime = timeSdf.format(calendar.getTime());
			lastTestTimeDate = dateSdf.format(calendar.getTime());
			// commit writes synchronously, so both values are stored before the screen goes on.
			PreferenceManager.getDefaultSharedPreferences(this)
			.edit().putString(TEST_TIME, lastTestTime).commit();
			PreferenceManager.getDefaultSharedPreferences(this)
			.edit().putString(TEST_TIME_DATE, lastTestTimeDate).commit();
			
		}
		
	// The date view gets the dd/MM/yy string and the time view gets the kk:mm string.
	dateTextView.setText(lastTestTimeDate);
	timeTextView.setText(lastTestTime);

	// A long press on the destination shows the view's content description in a toast, not its
	// text.
	hostTextView.setOnLongClickListener(new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			
			Toast.makeText(TestSummaryActivity.this,
					v.getContentDescription(), Toast.LENGTH_SHORT).show();
			return true;
		}
	});

}
	
	//created for class helper functions
    public class GraphPoint{
    	/**
    	 * A latency sample paired with its original position, so a sort by value can be undone by
    	 * sorting on index.
    	 */
    	int index;
    	float value;
    	
		public GraphPoint(int index, float value) {
			super();
			this.index = index;
			this.value = value;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public float getValue() {
			return value;
		}

		public void setValue(float value) {
			this.value = value;
		}
		
    }
    
	/**
	 * Keeps the first recToExclude and the last recToExclude samples by original index and drops
	 * the middle. The points are sorted by value first, which does not change which are kept, then
	 * sorted back by index before copying. It is called only with more than SIZE_OF_LATENCY_GRAPH
	 * samples, so for 50 samples indices 0-9 and 40-49 survive and exactly 20 values are kept; the
	 * result replaces latencyValues and is also returned.
	 */
	public float[] summerizedLatencyValues(){
		int recToExclude = 10;
		SLog.d(TAG, "Size of original latency: "+latencyValues.length);
		ArrayList<GraphPoint> arrToSort = new ArrayList<GraphPoint>();

		for(int i=0; i<latencyValues.length; i++){
			arrToSort.add(new GraphPoint(i, latencyValues[i]));
		}
		
		// Sorting the values
		Collections.sort(arrToSort, new GraphPointComparator(BY_VALUE));
		ArrayList<GraphPoint> arrSum = new ArrayList<>();
		// keep only the points whose original index is among the first or last recToExclude
		for(GraphPoint gp: arrToSort){
			// For 50 points the skipped range is 10 through 50 - 10 - 1 = 39.
			if(gp.getIndex() >= recToExclude && gp.getIndex() <= arrToSort.size() - recToExclude - 1){
				continue;
			}else{
				arrSum.add(gp);
			}
		}
		
		SLog.d(TAG, "Size of sum latency: "+arrSum.size());
		

		// After sumerizing the values we need to order them back by their index 
		Collections.sort(arrSum, new GraphPointComparator(BY_INDEX));
		
		//Prepare the final latency values:
		float[] latencies = arrSum.size() > SIZE_OF_LATENCY_GRAPH ?  
				new float[SIZE_OF_LATENCY_GRAPH] : new float[arrSum.size()];

		
		for(int i=0; i< latencies.length; i++ ){
			latencies[i] = arrSum.get(i).getValue();
			SLog.d(TAG, "final array at : "+ i + ", value: "+ latencies[i]);
		}
		latencyValues = latencies;
		return latencies;
	}
	 
	
	/**
	 * Orders GraphPoints by value or by index, chosen by the sortBy mode given at construction.
	 */
	public class GraphPointComparator implements Comparator<GraphPoint>{

		int sortBy;
		public GraphPointComparator(int sortBy){
			this.sortBy = sortBy;
		}
		
		@Override
		public int compare(GraphPoint lhs, GraphPoint rhs) {
		
			if(sortBy == BY_VALUE){
				return Float.compare(lhs.getValue(), rhs.getValue());
			}else{
				// Subtraction cannot overflow here, since indices are non-negative array
				// positions.
				return lhs.getIndex() - rhs.getIndex();
			}
		}
	}
}
