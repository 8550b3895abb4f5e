/*
 * Drives the live screen of a network test inside a FrameLayout: a gauge and two layered bar
 * charts for download values, a line chart of averaged latency, several stacked charts that mark
 * packet loss, a top progress bar, and a stop button that asks for confirmation. Callers feed
 * samples through updateResult, updateBwUi and updateLatencyLossUi, and phase changes through
 * setStatus. setStatus switches the grey overlays and the waiting dots, and holds back download
 * values with holdDownloadValues until ESTIMATION_FINISH. Latency samples collect in latencyValues
 * and become one chart point and one loss bar step per window of more than 250 ms, while download
 * samples become at most one bar per 500 ms. setProgressUpdateListener must run before any sample
 * arrives, because the push methods report to the listener, and startProgressUpdate must run
 * before the timer can compute progress from mDuration.
 */
package com.pelrono.nce.ui.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.common.utils.StopWatch;
import com.pelrono.nce.Duration;
import com.pelrono.nce.R;
import com.pelrono.nce.Settings;
import com.pelrono.nce.ui.components.views.BaseButton;
import com.pelrono.nce.ui.components.views.BaseTextView;
import com.pelrono.oauth.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Root view for UI progress updates during testing.
 */
public class TestUiView extends FrameLayout {

    private static final String TAG = "com.pelrono.nce.ui.components.TestUiView";

    /**
     * Number of x positions shown at once on the latency and packet loss charts; addDataSet,
     * addBarDataSet and addLossLinesDataSet also seed empty charts with this many x labels.
     */
    private static final int LATENCY_VISIBLE_RANGE = 160;
    /**
     * Number of bars shown at once on both download charts. updateVisibleValues also uses it as
     * the cap for both visible value lists, which therefore hold at most 41 values.
     */
    private static final int DOWNLOAD_VISIBLE_RANGE = 40;
    /**
     * Minimum gap in milliseconds between two latency chart points; samples inside the gap only
     * collect in latencyValues.
     */
    private static final int LATENCY_PRINT_INTERVAL = 250;
    /**
     * Minimum gap in milliseconds between two download bars; values inside the gap are stored but
     * not drawn.
     */
    private static final int DOWNLOAD_PRINT_INTERVAL = 500;
    /**
     * Position within the spacing of the loss divider lines. addLossLinesDataSet leaves it at 9
     * after seeding 160 bars (last tall bar at index 150, then nine more for 151 to 159), and
     * updatePacketLossLines counts it up to PACKET_LOSS_CHART_LINE_SPACING.
     */
    private int count;

    /**
     * Download animation constant.
     */
    private static final float DOWNLOAD_X_SCROLL = 0.5F;
    /**
     * The gauge view.
     */
    private ArcView gaugeView = null;
    /**
     * The download last entry bar chart.
     */
    private BarChart mDownloadChart_last_entry = null;
    /**
     * The download bar chart.
     */
    private BarChart mDownloadChart = null;
    /**
     * The packet loss bar chart.
     */
    private BarChart mLossChart = null;
    /**
     * The packet loss lines bar chart.
     */
    private BarChart mLossChart_Lines = null;
    /**
     * The packet loss bar chart.
     */
    private BarChart mLossChart_last_entry = null;
    /**
     * The packet loss cyrcle chart.
     */
    private LineChart mLossChartCircle = null;
    /**
     * The latency chart.
     */
    private LineChart mLatencyChart = null;
    /**
     * The download max value container.
     */
    private View downloadContainer = null;
    /**
     * The stop button.
     */
    public Button mBtnStop = null;
    /**
     * The bar on top.
     */
    private FrameLayout mTopBar = null;
    /**
     * a flag to ask if we should write no data available between the tests
     */
    private boolean mShowNoAvailableStatus;
    /**
     * The interface to update parts.
     */
    ProgressUpdateListener mProgressUpdateListener;
    /**
     * Show the largest and smallest latency over the whole test, taken from mLatencyValues each
     * time addLatencyEntry draws a point.
     */
    private BaseTextView mLatencyMax;
    private BaseTextView mLatencyMin;
    /**
     * The two texts shown over the latency and packet loss areas while no data is collected;
     * toggleNoDataText switches both together.
     */
    private BaseTextView noDataTextPacketLoss;
    private BaseTextView noDataTextLatency;
    /**
     * Layout anchors read only for their window position, which init turns into top margins of the
     * two waiting texts.
     */
    private BaseTextView noDataPacketLossAnchor;
    private BaseTextView noDataLatencyAnchor;
    /**
     * Shows the running mean of precise download results, which updateResult keeps in
     * mDownloadCount and mDownloadValue.
     */
    private BaseTextView mDownloadMax;
    private BaseTextView mBWError;
    /**
     * Count and sum of precise download results; updateResult prints sum divided by count, so
     * precise values 12.5 and 7.5 show as 10.00.
     */
    private float mDownloadCount;
    private float mDownloadValue;
    /**
     * Total lost packets and total latency samples, lost ones included, both raised only in
     * updateLatency; pushLatency shows 100 times their ratio as the loss percentage.
     */
    private int mLossCount;
    private int mLatencyValuesCount;
    private BaseTextView mNoDataAvailable;
    /**
     * Measures elapsed time since startProgressUpdate reset it; the progress runnable turns it
     * into a percentage of mDuration.
     */
    private StopWatch stopWatch;
    /**
     * Whether the waiting dots were shown in the current phase; ONE_THREAD_FINISH sets it,
     * ACTIVE_LATENCY and ESTIMATION_FINISH clear it.
     */
    private boolean dotsShown;
    /**
     * Number of download results received. A repeat chain started by
     * reapeatValueIfNoNewValueArrive remembers the count at its start and stops once this has
     * moved on.
     */
    private int valueCount;
    /**
     * Last flag sent with ESTIMATION_FINISH; while it is true, ONE_THREAD_FINISH leaves the dots
     * hidden.
     */
    private boolean estimationFinishByTimeOut;
    private boolean firstResultArrive;
    /**
     * Last ACTIVE_LATENCY or ACTIVE_DOWNLOAD status; the repeat chain keeps replaying download
     * values only while it is ACTIVE_DOWNLOAD.
     */
    private StatusUpdate currentStatus;
    /**
     * Every download value accepted by pushDownload. clearResources sets it to null, and
     * pushDownload and the repeat chain both test for that null to stop their work.
     */
    private ArrayList<Float> downloadValues = new ArrayList<Float>();
    /**
     * Number of ACTIVE_DOWNLOAD statuses seen; the first shows the waiting texts, later ones hide
     * them and restart the dots.
     */
    private int downloadCycleCount = 0;
    /**
     * The same accepted download values; ACTIVE_LATENCY animates the gauge down from its last
     * element.
     */
    private ArrayList<Float> mDownloadValues = new ArrayList<Float>();
    /**
     * Latencies of received packets only, lost ones excluded, over the whole test; source of the
     * overall max and min texts.
     */
    private ArrayList<Float> mLatencyValues = new ArrayList<Float>();
    /**
     * Samples since the last latency chart point, lost packets included as -1; pushLatency
     * averages and clears it once per window.
     */
    private ArrayList<LatencyValue> latencyValues = new ArrayList<LatencyValue>();
    /**
     * The most recent values shown on the charts.
     */
    private ArrayList<Float> visibleDownloadValues = new ArrayList<Float>();
    /**
     * Most recent latency averages, at most 41; its maximum sets the visible y range of the loss
     * circle chart.
     */
    private ArrayList<Float> visibleLatencyValues = new ArrayList<Float>();
    /**
     * The container for latency.
     */
    private LinearLayout mLatencyRunningContainer;
    /**
     * Shows the latest received latency; a lost packet leaves the previous number in place.
     */
    private BaseTextView mLatencyRunningNumber;
    private ArrayList<Float> lastThreePacketLossValues;
    /**
     * Loss level of the thick bar being drawn and which of its three steps have run; a value of 0
     * means no bar is in progress.
     */
    private PacketLossValue prevPacketLossValue;

    /**
     * Test duration whose mValue divides the stopwatch milliseconds, so both must share a unit for
     * the percentage to be right.
     */
    private Duration mDuration;
    /**
     * Deals with progress update.
     */
    public Handler mHandler;

    /**
     * Progress tick built in init and posted on mHandler by startProgressUpdate.
     */
    private Runnable mRunnable;
    /**
     * Starts true, so download values are ignored until ESTIMATION_FINISH.
     */
    private boolean holdDownloadValues = true;

    private long time = 0;

    /**
     * Times of the last latency point and the last download bar. Starting at 0 makes the first
     * sample of each kind draw at once.
     */
    private long currenyTimeForLatency;
    private long currenyTimeForDownload;
    /**
     * Shows the loss percentage over the whole test, updated on every latency sample.
     */
    private BaseTextView mPacketLossAvarageText;
    private View rootView;
    /**
     * Set by the caller for a bandwidth-only test; setStatus then shows no-data messages and the
     * dots in place of the latency texts.
     */
    public boolean isOnlyBandwidth;

    /**
     * Number of latency points drawn; from the fourth on, the circle marker at the head of the
     * line gets its color.
     */
    private int valuesUpdated = 0;
    private static final DecimalFormat bwFormatter = new DecimalFormat("0.00");

    /**
     * Spacing of the loss divider lines: seeding puts a tall bar at every 30th index, and live
     * updates put one after every 30 zero bars.
     */
    private int PACKET_LOSS_CHART_LINE_SPACING = 30;

    /**
     * One loss level plus the progress of the three-step thick bar that drawThickBar draws for it
     * over three latency windows.
     */
    private class PacketLossValue {

        float value = 0f;

        boolean isFirst;
        boolean isSecond;
        boolean isThird;

        public PacketLossValue(float value) {
            this.value = value;
        }

        public boolean isFirst() {
            return isFirst;
        }

        public void setIsFirst(boolean isFirst) {
            this.isFirst = isFirst;
        }

        public boolean isSecond() {
            return isSecond;
        }

        public void setIsSecond(boolean second) {
            this.isSecond = second;
        }

        public float getValue() {
            return value;
        }

        public boolean isThird() {
            return isThird;
        }

        public void setIsThird(boolean third) {
            isThird = third;
        }
    }

    /**
     * One latency sample; a lost packet has isLoss set and value -1, which getValuesAvrage and
     * getPackLoss tell apart.
     */
    private class LatencyValue {
        float xIndex;
        float value;
        boolean isLoss;

        public LatencyValue() {
        }

        public LatencyValue(float val, boolean isLoss) {
            this.isLoss = isLoss;
            value = val;
        }

        public void setValue(float val) {
            value = val;
        }

        public void setxIndex(float xIndex) {
            this.xIndex = xIndex;
        }

        public boolean isLoss() {
            return isLoss;
        }

        public float getValue() {
            return value;
        }

        public float getxIndex() {
            return xIndex;
        }
    }

    /**
     * Listener to update on data results and request progress.
     */
    public interface ProgressUpdateListener {
        /**
         * A download or upload value has been collected.
         *
         * @param value The value collected.
         */
        public void updateDownload(float value);

        /**
         * update status download failed.
         *
         * @param error The error
         */
        public void downloadFailed(boolean error);

        /**
         * stop the test on user request.
         */
        public void userStopTest();

        /**
         * Update the averaged latency value.
         *
         * @param value The latency value.
         */
        public void updateLatency(float value);

        /**
         * Update update all latency and packet loss metrics
         *
         * @param value The latency value, or -1 for a lost packet.
         */
        public void updateAllLatencyAndPacketLossValues(float value);
    }

    /**
     * Initialize the view components.
     *
     * @param context The application context.
     * @param attrs   The attributes' set.
     */
    public TestUiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // init can search the tree either through v or through its own findViewById.
        View v = inflater.inflate(R.layout.ui_test_layout, this);

        init(v);
    }

    /**
     * Initialize view.
     *
     * @param v The current view.
     */
    public void init(View v) {
        // Starts in the download status, the one the repeat loop in
        // reapeatValueIfNoNewValueArrive checks for.
        currentStatus = new StatusUpdate(StatusUpdate.ACTIVE_DOWNLOAD, true);

        // Resets the loss and sample counters that the loss percentage and the chart visibility
        // rule in updateLatency depend on.
        mLossCount = 0;
        mLatencyValuesCount = 0;
        valueCount = 0;
        lastThreePacketLossValues = new ArrayList<Float>();
        prevPacketLossValue = new PacketLossValue(0f);

        gaugeView = (ArcView) v.findViewById(R.id.gauge);

        // The anchors are the views whose ids lack "_out". The runnable below positions each "_out"
        // text from the window position of its anchor.
        noDataPacketLossAnchor = (BaseTextView) findViewById(R.id.no_data_text_packet_loss);
        noDataLatencyAnchor = (BaseTextView) findViewById(R.id.no_data_text_latency);
        noDataTextPacketLoss = (BaseTextView) findViewById(R.id.no_data_text_packet_loss_out);
        noDataTextLatency = (BaseTextView) findViewById(R.id.no_data_text_latency_out);
        noDataTextPacketLoss.setText(getContext().getString(R.string.waiting_for_data_collection));
        noDataTextLatency.setText(getContext().getString(R.string.waiting_for_data_collection));

        // Posted so it runs after the first layout pass, when the anchors have their final window
        // positions.
        noDataTextLatency.post(new Runnable() {
            @Override
            public void run() {
                int[] endPointLocation = new int[2];
                noDataLatencyAnchor.getLocationInWindow(endPointLocation);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) noDataTextLatency
                        .getLayoutParams();
                // The top margin is the anchor's window y divided by 5.9, so an anchor at y 590
                // puts the text 100 pixels down.
                layoutParams.setMargins(0, (int) (endPointLocation[1] / 5.9f), 0, 0);
                noDataTextLatency.setLayoutParams(layoutParams);
                noDataTextLatency.requestLayout();
                noDataTextLatency.invalidate();

                endPointLocation = new int[2];
                noDataPacketLossAnchor.getLocationInWindow(endPointLocation);
                layoutParams = (FrameLayout.LayoutParams) noDataTextPacketLoss.getLayoutParams();
                // Same for the loss text with a divisor of 2.9: an anchor at y 290 gives a 100
                // pixel margin.
                layoutParams.setMargins(0, (int) (endPointLocation[1] / 2.9f), 0, 0);
                noDataTextPacketLoss.setLayoutParams(layoutParams);
                noDataTextPacketLoss.requestLayout();
                noDataTextPacketLoss.invalidate();
            }
        });

        // Gauge labelled in Mbps; the text sizes go through Utils.convertDpToPixel so they scale
        // with screen density.
        gaugeView.setBottomText("Mbps");
        gaugeView.setBottomTextSize(Utils.convertDpToPixel(6));
        gaugeView.setTextSize(Utils.convertDpToPixel(35));
        gaugeView.setBaseLineOffset(1.3f);
        gaugeView.setProgressNumbersHeight(1.7f);

        mNoDataAvailable = ((BaseTextView) v.findViewById(R.id.latency_no_data_available));

        mLatencyMax = ((BaseTextView) v.findViewById(R.id.latency_max));
        mLatencyMin = ((BaseTextView) v.findViewById(R.id.latency_min));
        mDownloadMax = ((BaseTextView) v.findViewById(R.id.download_max_text));
        downloadContainer = (View) v.findViewById(R.id.download_max_container);
        /* latency chart */

        mLatencyChart = (LineChart) v.findViewById(R.id.latency_chart);

        // The latency chart shows only its line: axes, legend, description, touch and grid
        // background are all off.
        mLatencyChart.getXAxis().setEnabled(false);
        mLatencyChart.getAxisLeft().setEnabled(false);
        mLatencyChart.getAxisRight().setEnabled(false);
        mLatencyChart.setGridBackgroundColor(Color.WHITE);
        mLatencyChart.setDrawGridBackground(false);
        mLatencyChart.setDescription("");
        mLatencyChart.setNoDataText("");
        mLatencyChart.setTouchEnabled(false);
        mLatencyChart.getLegend().setEnabled(false);
        mLatencyChart.setData(new LineData());
        mLatencyChart.setScaleYEnabled(true);
        mLatencyChart.getAxisLeft().setStartAtZero(false);
        mLatencyChart.getAxisRight().setStartAtZero(false);
        // Adding and then removing a throwaway set leaves the chart data with 160 x labels and no
        // data set; addLatencyEntry creates the real sets on first use.
        addDataSet(mLatencyChart);
        removeDataSet(mLatencyChart);
        mLatencyChart.invalidate();

        /* download chart */

        mDownloadChart = (BarChart) v.findViewById(R.id.download_chart);
        // The main download chart draws the bar history, and mDownloadChart_last_entry, drawn over
        // it, shows only the newest bar; axes and viewport offsets are off so both cover the same
        // area.
        mDownloadChart.setDescription("");
        mDownloadChart.setNoDataText("");
        mDownloadChart.setData(new BarData());
        mDownloadChart.getXAxis().setEnabled(false);
        mDownloadChart.getAxisLeft().setEnabled(false);
        mDownloadChart.getAxisLeft().setStartAtZero(true);
        mDownloadChart.getAxisRight().setEnabled(false);
        mDownloadChart.getAxisRight().setStartAtZero(true);
        mDownloadChart.setDrawGridBackground(false);
        mDownloadChart.setData(new BarData());
        mDownloadChart.getLegend().setEnabled(false);
        mDownloadChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        mDownloadChart.setTouchEnabled(false);
        mDownloadChart.setScaleYEnabled(true);
        // Same add-and-remove step as for the latency chart: 160 x labels and no data set remain.
        addBarDataSet(mDownloadChart);
        removeBarDataSet(mDownloadChart);
        mDownloadChart.invalidate();

        // Configured like the main download chart so the two bar layouts line up.
        mDownloadChart_last_entry = (BarChart) v.findViewById(R.id.download_chart_last_entry);
        mDownloadChart_last_entry.setDescription("");
        mDownloadChart_last_entry.setNoDataText("");
        mDownloadChart_last_entry.setData(new BarData());
        mDownloadChart_last_entry.getXAxis().setEnabled(false);
        mDownloadChart_last_entry.getAxisLeft().setEnabled(false);
        mDownloadChart_last_entry.getAxisLeft().setStartAtZero(true);
        mDownloadChart_last_entry.getAxisRight().setEnabled(false);
        mDownloadChart_last_entry.getAxisRight().setStartAtZero(true);
        mDownloadChart_last_entry.setDrawGridBackground(false);
        mDownloadChart_last_entry.setData(new BarData());
        mDownloadChart_last_entry.getLegend().setEnabled(false);
        mDownloadChart_last_entry.setViewPortOffsets(0f, 0f, 0f, 0f);
        mDownloadChart_last_entry.setTouchEnabled(false);
        mDownloadChart_last_entry.setScaleYEnabled(true);
        addBarDataSet(mDownloadChart_last_entry);
        removeBarDataSet(mDownloadChart_last_entry);
        mDownloadChart_last_entry.invalidate();

        /* Line between packet loss values */
        mLossChart_Lines = (BarChart) v.findViewById(R.id.packet_loss_chart_lines);
        // Divider chart drawn with the loss bars; rotationX 180 flips it vertically like the other
        // loss charts.
        mLossChart_Lines.setDescription("");
        mLossChart_Lines.setData(new BarData());
        mLossChart_Lines.getXAxis().setDrawLabels(false);
        mLossChart_Lines.getXAxis().setEnabled(false);
        mLossChart_Lines.getAxisLeft().setEnabled(false);
        mLossChart_Lines.getAxisRight().setEnabled(false);
        mLossChart_Lines.setDrawGridBackground(false);
        mLossChart_Lines.getLegend().setEnabled(false);
        mLossChart_Lines.setRotationX(180);
        mLossChart_Lines.setTouchEnabled(false);
        mLossChart_Lines.setNoDataText("");
        mLossChart_Lines.setVisibleXRange(LATENCY_VISIBLE_RANGE);
        // Unlike the other charts, this one keeps its seeded set: 160 bars with a tall bar at
        // every 30th index.
        addLossLinesDataSet();

        /* packet loss chart */

        mLossChart = (BarChart) v.findViewById(R.id.packet_loss_chart);
        // Main loss chart holding the bar history, flipped vertically by rotationX 180 so its bars
        // hang from the top.
        mLossChart.setDescription("");
        mLossChart.setData(new BarData());
        mLossChart.getXAxis().setEnabled(false);
        mLossChart.getAxisLeft().setEnabled(false);
        mLossChart.getAxisRight().setEnabled(false);
        mLossChart.setDrawGridBackground(false);
        mLossChart.getLegend().setEnabled(false);
        mLossChart.setRotationX(180);
        mLossChart.setTouchEnabled(false);
        mLossChart.setBackgroundColor(Color.TRANSPARENT);
        // The same side offsets as mLossChart_last_entry keep the bars of the two charts aligned.
        mLossChart.setViewPortOffsets(10f, 0f, 10f, 0f);
        mLossChart.setNoDataText("");
        addBarDataSet(mLossChart);
        removeBarDataSet(mLossChart);

        /* packet loss chart last entry */
        mLossChart_last_entry = (BarChart) v.findViewById(R.id.packet_loss_chart_last_entry);
        // Same setup as mLossChart; this chart holds the highlighted bars drawn by drawThickBar.
        mLossChart_last_entry.setDescription("");
        mLossChart_last_entry.setData(new BarData());
        mLossChart_last_entry.getXAxis().setEnabled(false);
        mLossChart_last_entry.getAxisLeft().setEnabled(false);
        mLossChart_last_entry.getAxisRight().setEnabled(false);
        mLossChart_last_entry.setDrawGridBackground(false);
        mLossChart_last_entry.getLegend().setEnabled(false);
        mLossChart_last_entry.setRotationX(180);
        mLossChart_last_entry.setTouchEnabled(false);
        mLossChart_last_entry.setBackgroundColor(Color.TRANSPARENT);
        mLossChart_last_entry.setViewPortOffsets(10f, 0f, 10f, 0f);
        mLossChart_last_entry.setNoDataText("");
        addBarDataSet(mLossChart_last_entry);
        removeBarDataSet(mLossChart_last_entry);

		/* packet loss chart circle*/
        mLossChartCircle = (LineChart) v.findViewById(R.id.packet_loss_chart_circle);
        // Loss circle chart: a transparent line with one marker at the newest x position, flipped
        // like the loss bar charts.
        mLossChartCircle.getXAxis().setEnabled(false);
        mLossChartCircle.getAxisLeft().setEnabled(false);
        mLossChartCircle.getAxisRight().setEnabled(false);
        mLossChartCircle.setDrawGridBackground(false);
        mLossChartCircle.setDescription("");
        mLossChartCircle.getLegend().setEnabled(false);
        mLossChartCircle.setData(new LineData());
        mLossChartCircle.setNoDataText("");
        mLossChartCircle.setRotationX(180);
        addDataSet(mLossChartCircle);
        removeDataSet(mLossChartCircle);
        mLossChartCircle.setTouchEnabled(false);
        mLossChartCircle.invalidate();

        rootView = (View) v.findViewById(R.id.root);

        mTopBar = (FrameLayout) v.findViewById(R.id.top_bar);

        mBtnStop = ((Button) v.findViewById(R.id.test_ui_view_stop_button));
        // The confirmation dialog opens only while Settings reports a running test; otherwise the
        // click does nothing.
        mBtnStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Settings.getInstance().getIsTestRunning()) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.custom_dialog,
                            (ViewGroup) findViewById(R.id.custom_dialog_root));
                    // Built with create so the custom layout can be set with zero padding before
                    // the dialog is shown.
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setView(layout, 0, 0, 0, 0);
                    ((BaseTextView) layout.findViewById(R.id.custome_dialog_text)).setText(getContext()
                            .getText(R.string.are_you_sure_you_want_to_stop_capturing));
                    ((BaseButton) layout.findViewById(R.id.custome_dialog_yes))
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // Yes dismisses the dialog and hands the stop to the listener,
                                    // so setProgressUpdateListener must have been called before.
                                    mProgressUpdateListener.userStopTest();
                                }
                            });
                    ((BaseButton) layout.findViewById(R.id.custome_dialog_no))
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        // The download average and the running latency stay hidden until setStatus or the first
        // latency sample shows them.
        downloadContainer.setVisibility(View.INVISIBLE);

        mLatencyRunningNumber = (BaseTextView) v.findViewById(R.id.latency_running_number);
        mLatencyRunningContainer = (LinearLayout) v.findViewById(R.id.latency_running_number_container);
        mLatencyRunningContainer.setVisibility(View.INVISIBLE);

        mPacketLossAvarageText = (BaseTextView) findViewById(R.id.packetloss_avarage);

		/* A timer to update the progress bar. */
        stopWatch = new StopWatch();
        // Progress tick: elapsed milliseconds over mDuration.mValue times 100, rounded, so 15000
        // of 60000 gives 25. It reposts itself every UI_UPDATE_INTERVAL_MS; once
        // Constants.HOLD_TEST is true a tick neither updates nor reposts, which ends the chain.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!Constants.HOLD_TEST) {
                    long time = stopWatch.getElapsedMilliseconds();
                    float p = ((float) time / mDuration.mValue) * 100;
                    updateProgress(Math.round(p));
                    mHandler.postDelayed(mRunnable, Constants.UI_UPDATE_INTERVAL_MS);
                }
            }
        };

        // The mean of precise download results starts empty.
        mDownloadCount = 0;
        mDownloadValue = 0;

        // The starting look matches the ACTIVE_DOWNLOAD status set above: total grey area shown,
        // bandwidth grey area hidden, dots visible and rotating.
        this.findViewById(R.id.total_grey_area).setVisibility(View.VISIBLE);
        this.findViewById(R.id.bandwidth_grey_area).setVisibility(View.GONE);
        this.findViewById(R.id.test_shadow_separator_bandwidth).setVisibility(View.GONE);
        this.findViewById(R.id.test_shadow_separator_latency).setVisibility(View.VISIBLE);
        findViewById(R.id.dots_anim).setVisibility(View.VISIBLE);
        findViewById(R.id.dots_anim).animate().scaleX(1f).scaleY(1f).alpha(1f);
        Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.dots_rotate);
        findViewById(R.id.dots_anim).setAnimation(rotation);
        rotation.start();
    }

    /**
     * Releases views, lists and the listener when the screen goes away. Pending callbacks on
     * mHandler are removed; the repeat chains run on their own Handler and stop at their next
     * check because downloadValues is now null. Of the update paths, pushDownload and that chain
     * test for this nulled state.
     */
    public void clearResources() {
        mNoDataAvailable = null;

        gaugeView = null;
        mDownloadChart_last_entry = null;
        mDownloadChart = null;
        mLossChart = null;
        mLossChart_Lines = null;
        mLossChart_last_entry = null;
        mLossChartCircle = null;
        mLatencyChart = null;
        mLatencyRunningNumber = null;

        downloadContainer = null;
        mBtnStop = null;
        mBWError = null;
        rootView = null;
        mTopBar = null;
        downloadValues = null;
        mProgressUpdateListener = null;
        // mHandler exists only once startProgressUpdate has run, hence the null check.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        mDownloadValues = null;
        mLatencyValues = null;
        latencyValues = null;
        visibleDownloadValues = null;
        visibleLatencyValues = null;
    }

    /**
     * Set listener to update on data results and request progress.
     *
     * @param activity The activity to be the listener of progress updates
     */
    public void setProgressUpdateListener(Activity activity) {
        // The cast throws ClassCastException if the activity does not implement
        // ProgressUpdateListener.
        mProgressUpdateListener = (ProgressUpdateListener) activity;
    }

    /**
     * shows no data available text
     *
     * @param needToShow
     */
    public void showNoDataAvailableText(boolean needToShow) {
        mShowNoAvailableStatus = needToShow;
    }

    /**
     * Update the latency chart with the latency value.
     *
     * @param latency the latency value, or -1 for a lost packet
     */
    public void pushLatency(int latency, boolean isPrecise) {
        // Builds a LatencyValue from the sample, adds it to the current window, refreshes the loss
        // percentage text and, once per window, draws a latency point and a loss bar step.
        LatencyValue val = null;
        // A negative latency marks a lost packet. Only real latencies go into mLatencyValues, which
        // feeds the overall max and min.
        if (latency > -1) {
            val = new LatencyValue(latency, false);
            mLatencyValues.add((float) latency);
        } else {
            val = new LatencyValue(latency, true);
        }

        // Every sample, lost or not, joins the current window.
        latencyValues.add(val);
        mProgressUpdateListener.updateAllLatencyAndPacketLossValues(latency);

        // Loss percent over the whole test. updateLatency raises mLatencyValuesCount before
        // calling here, so the divisor is at least 1; 3 losses in 40 samples give 7.5.
        float packetLossPercent = Util.round(
                (mLossCount * 100f) / mLatencyValuesCount, 1);
        String packetLossPrecentString;
        // Whole percentages drop the decimal, so 5.0 shows as 5, but zero gets it back and shows
        // as 0.0.
        if (packetLossPercent % 1 == 0) {
            packetLossPrecentString = (int) packetLossPercent + "";
        } else {
            packetLossPrecentString = packetLossPercent + "";
        }

        if (packetLossPrecentString.equals("0")) {
            packetLossPrecentString += ".0";

        }
        mPacketLossAvarageText.setText(packetLossPrecentString);

        // Once per window of more than 250 ms the collected samples become one latency point, one
        // listener update and one loss bar step.
        if ((System.currentTimeMillis() - currenyTimeForLatency) > LATENCY_PRINT_INTERVAL) {
            addLatencyEntry(getValuesAvrage(latencyValues));
            mProgressUpdateListener.updateLatency(getValuesAvrage(latencyValues));
            // Loss share of this window only, in integer percent: 3 lost of 10 gives 30, which
            // roundUpPacketLossPresentege maps to level 2.
            int packetLossFromLatencyValues = getPackLoss(latencyValues);
            int totalNumberOfPackets = latencyValues.size();
            int packetLossPercentage = (packetLossFromLatencyValues * 100) / totalNumberOfPackets;
            float packetLossLevel = roundUpPacketLossPresentege(packetLossPercentage);
            // A thick bar runs over three windows. It starts when a window has loss, and while one
            // is running (previous value above 0) the next windows continue it even without loss;
            // a level met mid-run is not recorded.
            if (packetLossLevel > 0 || prevPacketLossValue.getValue() > 0f) {
                if (prevPacketLossValue.getValue() == 0f)
                    prevPacketLossValue = new PacketLossValue(packetLossLevel);
                drawThickBar();
            } else {
                // A loss-free window with no bar running adds a zero bar to both loss charts and
                // resets the state.
                addLossLastEntry(packetLossLevel);
                addLossEntry(packetLossLevel);
                prevPacketLossValue = new PacketLossValue(packetLossLevel);
            }

            // Starting the next window: the samples are dropped and the clock restarts.
            latencyValues.clear();
            currenyTimeForLatency = System.currentTimeMillis();
        }

        // The first sample reveals the running latency number.
        if (mLatencyRunningContainer.getVisibility() == View.INVISIBLE) {
            mLatencyRunningContainer.setVisibility(View.VISIBLE);
        }

        // A lost packet keeps the last latency on screen.
        if (latency != -1)
            mLatencyRunningNumber.setText(latency + "");
    }

    /**
     * Draws the thick bar for prevPacketLossValue over three calls, one per window, each starting
     * with a zero bar on both loss charts. Call one adds two more zero bars; call two removes five
     * entries from each loss chart and appends three bars of the level; call three adds one more
     * zero bar, hides the top set and clears the state. Every addLossLastEntry here also advances
     * the circle chart.
     */
    private void drawThickBar() {
        addLossLastEntry(0f);
        addLossEntry(0f);
        if (prevPacketLossValue.getValue() > 0f && !prevPacketLossValue.isFirst) {

            addLossLastEntry(0f);
            addLossEntry(0f);
            prevPacketLossValue.setIsFirst(true);
        } else if (prevPacketLossValue.getValue() > 0f && !prevPacketLossValue.isSecond) {


            // The highlighted copy lives in mLossChart_last_entry over the history in mLossChart;
            // both bar sets and the circle line lose entries here.
            BarDataSet firstSet = mLossChart.getData().getDataSetByIndex(0);
            BarDataSet secondSet = mLossChart_last_entry.getData().getDataSetByIndex(0);
            LineDataSet firstSet_line = mLossChartCircle.getData().getDataSetByIndex(0);

            // Entries are removed by index lookups from the current entry count minus one down to
            // minus five.
            int firstChartDataLastInd = firstSet.getEntryCount();
            int secondChartDataLastInd = firstSet.getEntryCount();

            firstSet_line.removeEntry(0);
            firstSet_line.removeEntry(1);
            firstSet_line.removeEntry(2);
            firstSet_line.removeEntry(4);
            firstSet_line.removeEntry(5);


            firstSet.removeEntry(firstChartDataLastInd - 1);
            firstSet.removeEntry(firstChartDataLastInd - 2);
            firstSet.removeEntry(firstChartDataLastInd - 3);
            firstSet.removeEntry(firstChartDataLastInd - 4);
            firstSet.removeEntry(firstChartDataLastInd - 5);

            secondSet.removeEntry(secondChartDataLastInd - 1);
            secondSet.removeEntry(secondChartDataLastInd - 2);
            secondSet.removeEntry(secondChartDataLastInd - 3);
            secondSet.removeEntry(secondChartDataLastInd - 4);
            secondSet.removeEntry(secondChartDataLastInd - 5);

            //draw
            addLossLastEntry(prevPacketLossValue.getValue());
            addLossLastEntry(prevPacketLossValue.getValue());
            addLossLastEntry(prevPacketLossValue.getValue());
            // On the top chart only the three new bars keep a color, finishedArcColor; 0 is fully
            // transparent, so earlier bars there vanish. Requiring more than 3 entries keeps the
            // three indices from the end in range.
            if (mLossChart_last_entry.getData().getDataSetByIndex(0).getEntryCount() > 3) {
                int[] newColors = new int[mLossChart_last_entry.getData().getDataSetByIndex(0).getEntryCount()];
                for (int i = 0; i < newColors.length; i++)
                    newColors[i] = 0;

                newColors[newColors.length - 1] = getResources().getColor(R.color.finishedArcColor);
                newColors[newColors.length - 2] = getResources().getColor(R.color.finishedArcColor);
                newColors[newColors.length - 3] = getResources().getColor(R.color.finishedArcColor);
                mLossChart_last_entry.getData().getDataSetByIndex(0).setColors(newColors);
            }

            addLossEntry(prevPacketLossValue.getValue());
            addLossEntry(prevPacketLossValue.getValue());
            addLossEntry(prevPacketLossValue.getValue());
            // On the history chart the reverse holds: all bars in unfinishedArcColor and the three
            // new ones transparent, so the highlighted copy shows through. The next addLossEntry
            // sets one color for the whole set again.
            if (mLossChart.getData().getDataSetByIndex(0).getEntryCount() > 3) {
                int[] newColors = new int[mLossChart_last_entry.getData().getDataSetByIndex(0).getEntryCount()];
                for (int i = 0; i < newColors.length; i++)
                    newColors[i] = getResources().getColor(R.color.unfinishedArcColor);

                newColors[newColors.length - 1] = 0;
                newColors[newColors.length - 2] = 0;
                newColors[newColors.length - 3] = 0;
                mLossChart.getData().getDataSetByIndex(0).setColors(newColors);
            }

            prevPacketLossValue.setIsSecond(true);
        } else if (prevPacketLossValue.getValue() > 0f && !prevPacketLossValue.isThird) {
            // The third step closes the bar with a zero, makes the whole top set transparent with
            // color 0 and resets the state, so the next loss window starts a new bar.
            addLossLastEntry(0f);
            mLossChart_last_entry.getData().getDataSetByIndex(0).setColor(0);
            addLossEntry(0f);
            prevPacketLossValue.setIsThird(true);
            prevPacketLossValue = new PacketLossValue(0f);
        }
    }

    /**
     * Adds one averaged latency point, moves the head marker to it, scrolls to the newest points
     * and refreshes the overall max and min texts.
     */
    private void addLatencyEntry(float value) {
        valuesUpdated++;

        // Only values above -1 join the visible window that sets the loss circle's y range.
        if (value > -1f) {
            visibleLatencyValues = updateVisibleValues(visibleLatencyValues, value);
        }

        LineData data = mLatencyChart.getData();

        if (data != null) {
            LineDataSet set = data.getDataSetByIndex(0);

            // init leaves the data without sets, so the line set is made here on the first call
            // and takes index 0, and the marker set then takes index 1.
            if (set == null) {
                set = createLineSet();
                data.addDataSet(set);
            }

            LineDataSet circleSet = data.getDataSetByIndex(1);

            if (circleSet == null) {
                circleSet = createCircleSet();
                data.addDataSet(circleSet);
            }

            // The marker keeps the transparent color createCircleSet gave it for the first three
            // points.
            if (valuesUpdated > 3) {
                circleSet.setCircleColor(getResources().getColor(R.color.finishedArcColor));
            }

            // The x index equals the line's entry count, so the point lands right after the
            // previous one; the same Entry object goes into both sets.
            Entry entry = new Entry(value, set.getEntryCount());

            // Removing the marker's previous entry keeps a single marker at the head of the line.
            circleSet.removeEntry(circleSet.getEntryCount() - 1);

            circleSet.addEntry(entry);

            mLatencyChart.setVisibleXRange(LATENCY_VISIBLE_RANGE);
            // Each point gets its own x label for the chart to place it.
            data.addXValue("" + set.getEntryCount());
            data.addEntry(entry, 0);

            float maxInChart = getMaxVisibleYValue(visibleLatencyValues);
            float minInCharts = getMinVisibleYValue(visibleLatencyValues, maxInChart);

            // Scrolls so the newest point sits at the right edge: with 200 points the view starts
            // at x 40.
            mLatencyChart.moveViewToX(set.getEntryCount() - LATENCY_VISIBLE_RANGE);

            // update max and min values of all latency values
            float maxLatency = getMaxValue(mLatencyValues);
            float minLatency = getMinValue(mLatencyValues, maxLatency);

            // A whole value prints without decimals, so 45.0 shows as 45.
            if (maxLatency == Math.ceil(maxLatency)) {
                mLatencyMax.setText("" + (int) maxLatency);
            } else {
                mLatencyMax.setText("" + maxLatency);
            }

            if (minLatency == Math.ceil(minLatency)) {
                mLatencyMin.setText("" + (int) minLatency);
            } else {
                mLatencyMax.setText("" + minLatency);
            }

            mLatencyChart.notifyDataSetChanged();
            mLatencyChart.invalidate();
        }
    }

    /**
     * Shrinks the font as the number gets longer: more than 4 digits 10sp, 4 digits 12sp, 3 digits
     * 15sp, otherwise 20sp; a length of 4, as for 1234, gives 12sp.
     */
    public void adjustTextSizeByLengthOfNum(final TextView v, int numLength) {
        if (numLength > 4)
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        else if (numLength > 3)
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        else if (numLength > 2)
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        else
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

    }

    /*
    Sets the values of the last entries of the first data set to zero.
     */
    public void lowerAllNonVisibleValues(LineChart chart) {
        // Zeroes entries whose index is above the count minus 40, a quarter of the visible range,
        // found by x index: with 200 entries, indices 161 to 199 become 0.
        int lastIndex = chart.getData().getDataSetByIndex(0).getEntryCount();
        for (int i = 0; i < lastIndex; i++) {
            if (i > (lastIndex - LATENCY_VISIBLE_RANGE / 4)) {
                chart.getData().getDataSetByIndex(0).getEntryForXIndex(i).setVal(0f);
            }
        }
    }

    /**
     * Starts from 0, so an empty list or one with only negative values returns 0.
     */
    public float getMaxValue(ArrayList<Float> arrayList) {
        float returnValue = 0;

        for (float value : arrayList) {
            if (value > returnValue) {
                returnValue = value;
            }
        }

        return returnValue;
    }

    /**
     * Returns upperBound when no element is smaller.
     */
    public float getMinValue(ArrayList<Float> arrayList, float upperBound) {

        // An empty list returns upperBound itself.
        float returnValue = upperBound;

        for (float value : arrayList) {
            if (value < returnValue) {
                returnValue = value;
            }
        }
        return returnValue;
    }

    /**
     * Update the latency chart with the latency value. or push a new value with "isLoss"
     *
     * @param latency the latency value
     * @param isLoss indication is the package got lost
     */
    public void updateLatency(int latency, boolean isLoss, boolean isPrecise) {
        mLatencyChart.invalidate();

        // Counts every sample, lost ones too; it is the divisor of the loss percentage in
        // pushLatency and must rise before that call.
        mLatencyValuesCount++;

        Log.d("latencyCount", mLatencyValuesCount + "");

        // Both latency charts stay hidden for the first three samples and show from the fourth.
        if (mLatencyValuesCount < 4) {
            mLatencyChart.setVisibility(View.INVISIBLE);
            mLossChartCircle.setVisibility(View.GONE);

        } else {
            mLatencyChart.setVisibility(View.VISIBLE);
            mLossChartCircle.setVisibility(View.VISIBLE);
        }
        if (isLoss) {
            mLossCount++;
            // A lost packet goes on as -1, the mark pushLatency and LatencyValue use for a loss.
            pushLatency(-1, isPrecise); // one packet loss
            SLog.d(TAG, "one packet loss");

        } else {

            pushLatency(latency, isPrecise);
        }

    }

    /**
     * Series line with no circles; the circle marker lives in the separate set from
     * createCircleSet.
     */
    private LineDataSet createLineSet() {

        ArrayList<Entry> values = new ArrayList<Entry>();

        LineDataSet set1 = new LineDataSet(values, "");


        // getDimension returns the width already in pixels.
        set1.setLineWidth(getContext().getResources().getDimension(R.dimen.capture_latency_line_width));
        set1.setDrawCircles(false);
        set1.setColor(getResources().getColor(R.color.unfinishedArcColor));
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawValues(false);

        // Cubic drawing smooths the line between points.
        set1.setDrawCubic(true);

        return set1;
    }

    /**
     * Marker set: circles of size 4 with a white hole, transparent until addLatencyEntry or
     * updateLossCircle give them a color.
     */
    private LineDataSet createCircleSet() {
        ArrayList<Entry> values = new ArrayList<Entry>();
        LineDataSet set = new LineDataSet(values, "");
        set.setCircleSize(4f);
        set.setCircleColorHole(Color.WHITE);
        set.setDrawCircles(true);
        set.setCircleColor(Color.TRANSPARENT);

        set.setDrawValues(false);
        set.setDrawCubic(true);
        return set;
    }

    /**
     * Seeds an empty chart: with no x labels it gets 160, then a set with one random value per
     * label is added. With no sets yet, count is 1 and each value lies between 50 and 100. init
     * removes that set straight away, so only the labels stay.
     */
    private void addDataSet(LineChart chart) {

        LineData data = chart.getData();

        if (data != null) {

            int count = (data.getDataSetCount() + 1);

            ArrayList<Entry> yVals = new ArrayList<Entry>();

            // fill the x values when the chart has none
            if (data.getXValCount() == 0) {
                for (int i = 0; i < LATENCY_VISIBLE_RANGE; i++) {
                    data.addXValue("" + (i + 1));
                }
            }

            for (int i = 0; i < data.getXValCount(); i++) {
                float mult = (float) (Math.random() * 50);
                float val = mult + count * 50;
                yVals.add(new BarEntry(val, i));
            }

            LineDataSet set1 = new LineDataSet(yVals, "DataSet " + count);

            data.addDataSet(set1);
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Removes the last data set; init uses it to undo addDataSet.
     */
    private void removeDataSet(LineChart chart) {

        LineData data = chart.getData();

        if (data != null) {
            data.removeDataSet(data.getDataSetByIndex(data.getDataSetCount() - 1));

            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Recolors the marker set at index 1 if the chart has one; createHole also fills the circle's
     * hole with the same color.
     */
    private void changeCircleColor(LineChart chart, boolean createHole) {

        if (chart.getData().getDataSetCount() > 1) {
            LineDataSet set = chart.getData().getDataSetByIndex(1);

            set.setCircleColor(Color.parseColor("#add9eb"));

            if (createHole) {
                set.setCircleColorHole(Color.parseColor("#add9eb"));
            }
            chart.invalidate();
        }
    }

    /**
     * Update the data chart with a download value and progress.
     *
     * @param value         The bandwidth collected by sensor.
     */
    public void updateDownload(float value, boolean isPrecise) {

        // pushDownload stores and draws the value and, from isPrecise, decides whether the gauge
        // moves.
        pushDownload(value, isPrecise);
        pushGauge(value, false);
    }

    /**
     * Integer mean of the list. The compound += truncates the running sum at each step, so 1.6 and
     * 1.6 sum to 2 and average to 1. The list must not be empty, since integer division by zero
     * throws ArithmeticException.
     */
    public int getDownLoadValuesAvrage(ArrayList<Float> values) {

        int ret = 0;
        for (int i = 0; i < values.size(); i++) {
            ret += values.get(i);

        }

        return ret / values.size();
    }

    /**
     * Bar version of addDataSet: 160 x labels if there are none, then a set of random values that
     * init removes again.
     */
    private void addBarDataSet(BarChart chart) {

        BarData data = chart.getData();

        if (data != null) {

            int count = (data.getDataSetCount() + 1);
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

            // fill the x values when the chart has none
            if (data.getXValCount() == 0) {
                for (int i = 0; i < LATENCY_VISIBLE_RANGE; i++) {
                    data.addXValue("" + (i + 1));
                }
            }

            for (int i = 0; i < data.getXValCount(); i++) {
                float mult = (float) (Math.random() * 50);
                float val = mult + count * 50;
                yVals.add(new BarEntry(val, i));
            }

            BarDataSet set1 = new BarDataSet(yVals, "DataSet " + count);

            data.addDataSet(set1);
            chart.notifyDataSetChanged();
            chart.invalidate();

        }
    }

    /**
     * Removes the last bar set; init uses it to undo addBarDataSet.
     */
    private void removeBarDataSet(BarChart chart) {
        BarData data = chart.getData();

        if (data != null) {

            data.removeDataSet(data.getDataSetByIndex(data.getDataSetCount() - 1));

            chart.notifyDataSetChanged();
            chart.invalidate();
        }

    }

    /**
     * Adds one download bar to both charts. The top chart keeps only its newest bar colored and
     * the main chart makes only its newest bar transparent, so the newest value is drawn by the
     * top chart, which then bounces in with animateY.
     */
    private void addBarEntry(float value) {

        // The value also joins the visible download window, capped at 41 values.
        visibleDownloadValues = updateVisibleValues(visibleDownloadValues, value);

        BarData data = mDownloadChart_last_entry.getData();
        BarData data1 = mDownloadChart.getData();

        if (data != null) {

            BarDataSet set = data.getDataSetByIndex(0);
            BarDataSet set1 = data1.getDataSetByIndex(0);

            // Sets are made here on first use, since init leaves both charts without sets.
            if (set == null) {
                set = createBarSet();
                data.addDataSet(set);
            }

            if (set1 == null) {
                set1 = createBarSet();
                data1.addDataSet(set1);
            }

            data.addXValue("");

            // The x index is the current entry count, so bars fill left to right without gaps.
            data.addEntry(new BarEntry(value, set.getEntryCount()), 0);
            setNewEntryColor(getResources().getColor(R.color.finishedArcColor));
            mDownloadChart_last_entry.notifyDataSetChanged();
            mDownloadChart_last_entry.invalidate();

            data1.addXValue("");
            data1.addEntry(new BarEntry(value, set1.getEntryCount()), 0);
            setLastEntryTransparent(set1);

            mDownloadChart.invalidate();
            // 40.5 x units are visible; with 50 bars the view moves to x 10.5, and while there are
            // 40 or fewer it stays at -0.5.
            mDownloadChart_last_entry.setVisibleXRange(DOWNLOAD_VISIBLE_RANGE + DOWNLOAD_X_SCROLL);
            mDownloadChart.notifyDataSetChanged();
            mDownloadChart.setVisibleXRange(DOWNLOAD_VISIBLE_RANGE + DOWNLOAD_X_SCROLL);
            // move the charts to the last entry
            if (mDownloadChart_last_entry.getData().getDataSets().get(0).getEntryCount() > DOWNLOAD_VISIBLE_RANGE) {
                mDownloadChart_last_entry.moveViewToX(mDownloadChart_last_entry.getData().getDataSets().get(0)
                        .getEntryCount()
                        - DOWNLOAD_VISIBLE_RANGE + DOWNLOAD_X_SCROLL);
            } else {
                mDownloadChart_last_entry.moveViewToX(0 - DOWNLOAD_X_SCROLL);
            }
            if (mDownloadChart.getData().getDataSets().get(0).getEntryCount() > DOWNLOAD_VISIBLE_RANGE) {
                mDownloadChart.moveViewToX(mDownloadChart.getData().getDataSets().get(0).getEntryCount()
                        - DOWNLOAD_VISIBLE_RANGE + DOWNLOAD_X_SCROLL);
            } else {
                mDownloadChart.moveViewToX(0 - DOWNLOAD_X_SCROLL);
            }

            mDownloadChart_last_entry.notifyDataSetChanged();
            // The 500 ms EaseOutBack animation replays the whole top chart, whose only visible bar
            // is the new one.
            mDownloadChart_last_entry.animateY(500, Easing.EasingOption.EaseOutBack);

            setNewEntryColor(getResources().getColor(R.color.finishedArcColor));
            mDownloadChart_last_entry.invalidate();

        }
    }

    /**
     * Update the chart with a download value and progress.
     *
     * @param value
     */
    public void pushDownload(float value, boolean isPrecise) {

        // The negated test rejects values of -1 or lower and also NaN, for which every comparison
        // is false.
        if (!(value > -1f))
            return;

        // A null list here means clearResources has run.
        if (downloadValues == null)
            return;
        downloadValues.add(value);
        mDownloadValues.add(value);

        // Every value is stored, but a bar and a listener update happen only when more than 500 ms
        // passed since the last bar; the bar shows that single value, not an average.
        if ((System.currentTimeMillis() - currenyTimeForDownload) > DOWNLOAD_PRINT_INTERVAL) {
            addBarEntry(value);
            mProgressUpdateListener.updateDownload(value);

            currenyTimeForDownload = System.currentTimeMillis();

        }
        SLog.d("pushDownload", "update download: " + value + " ispersice: " + isPrecise);
        // Only imprecise values move the gauge; precise ones feed the average text in updateResult
        // instead.
        if (!isPrecise) {
            gaugeView.setProgress(value);
        }

    }

    /**
     * Replaces any earlier limit line on the top download chart with a thin black one at the
     * chart's getAverage value.
     */
    public void setDownloadAvarageLine() {

        YAxis leftAxis = mDownloadChart_last_entry.getAxisLeft();

        if (leftAxis.getLimitLines().size() > 0) {
            leftAxis.removeAllLimitLines();
        }

        LimitLine downAverageLine;
        float avarageBandwidthLine = mDownloadChart_last_entry.getAverage();
        downAverageLine = new LimitLine(avarageBandwidthLine, "");
        downAverageLine.setLineColor(Color.BLACK);
        downAverageLine.setLineWidth(0.5f);
        downAverageLine.setTextColor(Color.BLACK);
        downAverageLine.setTextSize(10f);
        leftAxis.addLimitLine(downAverageLine);
    }

    /**
     * Bar set with 20 percent bar spacing and no value labels; the loss charts set spacing to 0
     * afterwards so their bars touch.
     */
    private BarDataSet createBarSet() {

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        BarDataSet set = new BarDataSet(yVals, "");

        set.setBarSpacePercent(20f);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setValueTextSize(10f);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Colors every bar unfinishedArcColor and the last one 0, which is fully transparent. The set
     * needs at least one entry, or the last index is -1; addBarEntry calls it right after adding.
     */
    public void setLastEntryTransparent(DataSet set) {
        int[] newColors = new int[set.getEntryCount()];
        for (int i = 0; i < newColors.length; i++)
            newColors[i] = getResources().getColor(R.color.unfinishedArcColor);

        newColors[newColors.length - 1] = 0;
        set.setColors(newColors);
    }

    /**
     * Color 0 puts the whole top set back to one unfinishedArcColor, which ACTIVE_LATENCY uses to
     * end the highlight; any other color goes to the newest bar only and leaves the rest
     * transparent. The set must exist, and for a nonzero color hold an entry.
     */
    public void setNewEntryColor(int color) {

        BarDataSet set = mDownloadChart_last_entry.getData().getDataSetByIndex(0);

        if (color == 0) {
            set.setColor(getResources().getColor(R.color.unfinishedArcColor));
        } else {

            int[] newColors = new int[set.getEntryCount()];
            for (int i = 0; i < newColors.length; i++)
                newColors[i] = 0;

            newColors[newColors.length - 1] = color;
            set.setColors(newColors);
        }
        mDownloadChart_last_entry.notifyDataSetChanged();
        mDownloadChart_last_entry.invalidate();
    }

    /**
     * Seeds the divider chart with its one lasting set: 160 x labels if none, then a bar of height
     * 5 at every 30th index (0, 30, up to 150) and 0 elsewhere. It also leaves the shared count at
     * 9, where updatePacketLossLines continues.
     */
    private void addLossLinesDataSet() {

        BarData data = mLossChart_Lines.getData();
        int size = PACKET_LOSS_CHART_LINE_SPACING;


        if (data != null) {
            ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

            // fill the x values when the chart has none
            if (data.getXValCount() == 0) {
                int i = 0;
                while (i < LATENCY_VISIBLE_RANGE) {
                    data.addXValue("" + (i + 1));
                    i++;
                }
            }

            for (int i = 0; i < data.getXValCount(); i++) {
                if (i % size == 0) {
                    yVals.add(new BarEntry(5f, i));
                    count = 0;
                } else {
                    yVals.add(new BarEntry(0f, i));
                    count++;
                }
            }

            BarDataSet set1 = new BarDataSet(yVals, "DataSet " + count);
            int color = getResources().getColor(R.color.destinationListBackgroundColor);
            set1.setColor(color);
            set1.setBarSpacePercent(0f);
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setDrawValues(false);

            data.addDataSet(set1);
            mLossChart_Lines.notifyDataSetChanged();
            mLossChart_Lines.invalidate();

        }
    }

    /**
     * Update the chart with a LastEntry chart value.
     *
     * @param value The value of the bar
     */
    public void addLossLastEntry(float value) {

        // Appends one bar to the top loss chart, scrolls so the newest 160 bars show, and advances
        // the circle chart through updateLossCircle; every top-chart bar therefore adds one circle
        // point.
        BarData data = mLossChart_last_entry.getData();

        if (data != null) {
            BarDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createBarSet();
                data.addDataSet(set);
            }
            set.setBarSpacePercent(0f);

            mLossChart_last_entry.notifyDataSetChanged();
            mLossChart_last_entry.invalidate();

            data.addXValue("");
            data.addEntry(new BarEntry(value, set.getEntryCount()), 0);
            mLossChart_last_entry.notifyDataSetChanged();
            mLossChart_last_entry.setVisibleXRange(LATENCY_VISIBLE_RANGE);
            // move the chart to the last entry
            if (mLossChart_last_entry.getData().getDataSets().get(0).getEntryCount() > LATENCY_VISIBLE_RANGE) {
                // With more than 160 bars the view starts at the count minus 160, so x 40 for 200
                // bars; before that it stays at 0.
                mLossChart_last_entry.moveViewToX(mLossChart_last_entry.getData().getDataSets().get(0)
                        .getEntryCount()
                        - LATENCY_VISIBLE_RANGE);
            } else
                mLossChart_last_entry.moveViewToX(0);

            updateLossCircle();
        }

    }

    /**
     * Update the chart with a loss chart value.
     *
     * @param value The value of the bar
     */
    public void addLossEntry(float value) {

        // Appends one bar to the history loss chart and scrolls like addLossLastEntry, without
        // touching the circle chart.
        BarData data = mLossChart.getData();

        if (data != null) {
            BarDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createBarSet();
                data.addDataSet(set);
            }
            set.setBarSpacePercent(0f);
            // setColor replaces any per-bar colors, so the transparency drawThickBar gave to its
            // last three bars lasts only until this next call.
            set.setColor(getResources().getColor(R.color.unfinishedArcColor));

            data.addXValue("");
            data.addEntry(new BarEntry(value, set.getEntryCount()), 0);

            mLossChart.notifyDataSetChanged();
            mLossChart.setVisibleXRange(LATENCY_VISIBLE_RANGE);
            // move the chart to the last entry
            if (mLossChart.getData().getDataSets().get(0).getEntryCount() > LATENCY_VISIBLE_RANGE) {
                mLossChart.moveViewToX(mLossChart.getData().getDataSets().get(0).getEntryCount() - LATENCY_VISIBLE_RANGE);
            } else
                mLossChart.moveViewToX(0);
        }
    }


    public void addLossChartLine(float value) {
        // Appends a divider bar and scrolls to the count minus 160 with no lower clamp; the seeded
        // 160 bars make the first target x 1.
        BarData data = mLossChart_Lines.getData();

        if (data != null) {
            BarDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createBarSet();
                data.addDataSet(set);
            }
            set.setBarSpacePercent(0f);
            set.setColor(getResources().getColor(R.color.unfinishedArcColor));

            data.addXValue("");
            data.addEntry(new BarEntry(value, set.getEntryCount()), 0);

            mLossChart_Lines.notifyDataSetChanged();
            mLossChart_Lines.setVisibleXRange(LATENCY_VISIBLE_RANGE);
            // move the chart to the last entry
            mLossChart_Lines.moveViewToX(mLossChart_Lines.getData().getDataSets().get(0).getEntryCount() - LATENCY_VISIBLE_RANGE);
            SLog.d(TAG, "move to: " + mLossChart_Lines.getData().getDataSets().get(0).getEntryCount() + " - " + LATENCY_VISIBLE_RANGE);
            mLossChart_Lines.invalidate();
        }
    }

    /**
     * Continues the divider pattern one bar per call: zero bars until count reaches 30, then a
     * tall bar of 5 and a reset. After a reset that gives 30 zeros between tall bars, and right
     * after seeding 21 zeros, since count starts at 9.
     */
    private void updatePacketLossLines() {

        SLog.d(TAG, "count: " + count);

        if (count == PACKET_LOSS_CHART_LINE_SPACING) {
            addLossChartLine(5f);
            SLog.d(TAG, "addLossChartLine 5");
            count = 0;

        } else {
            addLossChartLine(0f);
            SLog.d(TAG, "addLossChartLine 0");

            count++;
        }

    }

    /**
     * Adds one point at y 0 to the invisible line of the loss circle chart and moves the single
     * colored marker to it, keeping this chart in step with the top loss chart.
     */
    private void updateLossCircle() {
        LineData data = mLossChartCircle.getData();

        if (data != null) {

            LineDataSet set = data.getDataSetByIndex(0);

            // The line set gets a transparent color, so only the marker shows.
            if (set == null) {
                set = createLineSet();
                set.setColor(Color.TRANSPARENT);
                data.addDataSet(set);
            }
            LineDataSet circleSet = data.getDataSetByIndex(1);

            if (circleSet == null) {
                circleSet = createCircleSet();
                data.addDataSet(circleSet);
            }

            circleSet.setCircleColor(getResources().getColor(R.color.finishedArcColor));
            circleSet.setCircleColorHole(getResources().getColor(R.color.finishedArcColor));
            Entry entry = new Entry(0f, set.getEntryCount());

            circleSet.removeEntry(circleSet.getEntryCount() - 1);
            circleSet.addEntry(entry);
            data.addXValue("" + set.getEntryCount());
            data.addEntry(entry, 0);

            float maxInChart = getMaxVisibleYValue(visibleLatencyValues);

            // The visible y range follows the largest recent latency average, or 0 while there is
            // none.
            mLossChartCircle.setVisibleYRange(maxInChart, YAxis.AxisDependency.LEFT);
            mLossChartCircle.notifyDataSetChanged();
            mLossChartCircle.setVisibleXRange(LATENCY_VISIBLE_RANGE);
            mLossChartCircle.moveViewToX(set.getEntryCount() - LATENCY_VISIBLE_RANGE);
            mLossChartCircle.invalidate();

            // The divider chart starts moving only once the line passes 160 points, when this
            // chart begins to scroll; before that the seeded dividers stay in place.
            if (mLossChartCircle.getData().getDataSetByIndex(0).getEntryCount() > LATENCY_VISIBLE_RANGE) {
                updatePacketLossLines();
            }


        }

    }

    /**
     * Counts samples flagged as lost; an empty list gives 0.
     */
    public int getPackLoss(ArrayList<LatencyValue> latencyVal) {
        int packetLoss = 0;
        for (int i = 0; i < latencyVal.size(); i++) {
            if (latencyVal.get(i).isLoss) {
                packetLoss++;
            }
        }
        return packetLoss;
    }

    /**
     * Floor of 0, so an empty window gives 0.
     */
    private float getMaxVisibleYValue(ArrayList<Float> visibleValues) {

        float returnValue = 0f;

        for (int i = 0; i < visibleValues.size(); i++) {
            if (visibleValues.get(i) > returnValue) {
                returnValue = visibleValues.get(i);
            }
        }
        return returnValue;
    }

    /**
     * Starts from maxInChart, so an empty window returns it unchanged.
     */
    private float getMinVisibleYValue(ArrayList<Float> visibleValues, float maxInChart) {
        float returnValue = maxInChart;

        for (int i = 0; i < visibleValues.size(); i++) {
            if (visibleValues.get(i) < returnValue) {
                returnValue = visibleValues.get(i);
            }
        }
        return returnValue;
    }

    /**
     * Sliding window: while the list holds 40 or fewer values the new one is just added, after
     * that the oldest is dropped first, so it stays at 41. It changes and returns the same list.
     */
    private ArrayList<Float> updateVisibleValues(ArrayList<Float> ar, float value) {
        if (ar.size() > DOWNLOAD_VISIBLE_RANGE) {
            ar.remove(0);
            ar.add(value);
            return ar;
        } else {
            ar.add(value);
            return ar;
        }
    }

    /**
     * Mean of received samples, skipping losses stored as -1. The cast applies to avg before the
     * division, so it is integer division: 10, 15 and a loss give 25 / 2 = 12. An empty or
     * all-lost window gives 0.
     */
    public int getValuesAvrage(ArrayList<LatencyValue> lat) {

        float avg = 0;
        int successPacketCount = lat.size();
        for (int i = 0; i < lat.size(); i++) {

            float value = lat.get(i).getValue();

            if (value > -1) {
                avg += value;
            } else {
                successPacketCount--;
            }
        }

        if (successPacketCount == 0)
            return 0;

        return (int) avg / successPacketCount;

    }

    /**
     * Start updating progress based on the elapsed time relative to the duration.
     *
     * @param duration The duration.
     */
    public void startProgressUpdate(Duration duration) {

        // mDuration is set before the first tick reads it, and reset starts the elapsed time at 0.
        mDuration = duration;
        stopWatch.reset();
        // The Handler binds to the calling thread's Looper, so the ticks run on that thread; a
        // thread without a Looper makes the constructor throw.
        mHandler = new Handler();

        try {
            // The first tick comes after one UI_UPDATE_INTERVAL_MS; a failure to post is logged
            // and the ticks are skipped.
            mHandler.postDelayed(mRunnable, Constants.UI_UPDATE_INTERVAL_MS);
        } catch (Exception e) {
            Log.w("NC", "Progress update request skipped", e);
        }

        mBtnStop.setVisibility(View.VISIBLE);
    }

    /**
     * Set destination in the view.
     *
     * @param destination The destination name.
     */
    public void setDestination(String destination) {
        BaseTextView v = (BaseTextView) mTopBar.findViewById(R.id.tv_topbar);
        v.setText(destination);
        v.setContentDescription(destination);
    }

    /**
     * Update bandwidth only.
     *
     * @param newVal update of bandwidth
     */
    public void updateBwUi(ProgressUpdate newVal) {

        // Called for fresh values and by the repeat chain; while holdDownloadValues is true the
        // value is dropped.
        firstResultArrive = true;

        if (!this.holdDownloadValues) {
            updateDownload(newVal.mVal1, newVal.isPrecise);
        }
    }

    /**
     * Update loss and latency only.
     *
     * @param newVal update of latency/loss only
     */
    public void updateLatencyLossUi(ProgressUpdate newVal) {
        // mVal1 is the latency, rounded to an int, and any mVal2 above 0 marks the packet as lost.
        updateLatency(Math.round(newVal.mVal1), newVal.mVal2 > 0f, newVal.isPrecise);
    }

    /**
     * New result of test.
     *
     * @param newVal update of type of update and results
     */
    public void updateResult(ProgressUpdate newVal) {

        mDownloadChart_last_entry.invalidate();
        // Dispatches on mType; types other than latency, upload and download are ignored.
        switch (newVal.mType) {
            case ProgressUpdate.TYPE_LATENCY: // This is Loss/Latency only update.
                updateLatency(Math.round(newVal.mVal1), newVal.mVal2 > 0f, newVal.isPrecise);
                break;
            case ProgressUpdate.TYPE_UPLOAD:
                updateUpload(newVal.mVal1, newVal.isPrecise);
                break;
            case ProgressUpdate.TYPE_DOWNLOAD:
                // Raised before the repeat chain starts, so the chain remembers this result's
                // number.
                valueCount++;

                if (newVal.isPrecise) {
                    mDownloadCount++;
                    mDownloadValue = mDownloadValue + newVal.mVal1;
                    // Locale.ENGLISH keeps the dot as decimal separator: a sum of 20 over 2
                    // precise results shows 10.00.
                    mDownloadMax.setText(String.format(Locale.ENGLISH, "%.2f", (mDownloadValue / mDownloadCount)));
                }
                firstResultArrive = true;

                if (!this.holdDownloadValues) {
                    updateDownload(newVal.mVal1, newVal.isPrecise);
                }

                // Starts a chain that replays this value every 500 ms until a newer download
                // result arrives or the status leaves download.
                this.reapeatValueIfNoNewValueArrive(valueCount, newVal);
                break;
            default:
                break;
        }

    }

    public void reapeatValueIfNoNewValueArrive(final int lastValueCount, final ProgressUpdate newVal) {

        // The Handler binds to the calling thread's Looper, so the repeats run on that thread;
        // each replay goes through updateBwUi and still respects holdDownloadValues.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Repeats every 500 ms while no newer download result has arrived and the status
                // is still download. Each result starts its own chain, and an older chain ends at
                // its first check because valueCount has moved on; every chain ends once
                // clearResources has run.
                if (downloadValues != null && lastValueCount == valueCount && currentStatus.mType == StatusUpdate.ACTIVE_DOWNLOAD) {
                    updateBwUi(newVal);
                    reapeatValueIfNoNewValueArrive(lastValueCount, newVal);
                }
            }
        }, 500);
    }

    /**
     * Handle current status, redefine which UI elements should be shown.
     */
    public void setStatus(StatusUpdate newStatus) {

        // Each view gets its own animation instance, because each instance carries the listener
        // that sets that view's visibility. The listeners are attached right after startAnimation;
        // the animation begins only on the next drawn frame, so onAnimationStart still reaches
        // them.
        final Animation animFadeOutGrey = AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.fade_out);
        final Animation animFadeInGrey = AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.fade_in);
        final Animation animFadeOutSeparator = AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.fade_out);
        final Animation animFadeInSeparator = AnimationUtils.loadAnimation(getContext().getApplicationContext(), android.R.anim.fade_in);

        SLog.i("flashTest", "status: " + Util.getStatusString(newStatus.mType));
        // DOWNLOAD_FAILED forwards a download failure, ESTIMATION_FINISH releases held download
        // values and shows the gauge, and ONE_THREAD_FINISH shows the waiting dots.
        switch (newStatus.mType) {
            // Latency
            case StatusUpdate.ACTIVE_LATENCY:
                currentStatus = newStatus;
                // While holdDownloadValues is true, updateBwUi and download results skip the
                // charts. Only ESTIMATION_FINISH clears it.
                holdDownloadValues = true;
                Log.d("status", "latency");

                // Runs that also measure latency drop the waiting texts now; bandwidth-only runs
                // bring the dots up before they are animated out below.
                if (!isOnlyBandwidth) {
                    toggleNoDataText(false);
                } else {
                    findViewById(R.id.dots_anim).setVisibility(View.VISIBLE);
                    findViewById(R.id.dots_anim).animate().scaleX(1f).scaleY(1f).alpha(1f);
                }
                Log.d("latencyCount", mLatencyValuesCount + "");
                // On API 16 and up the dots shrink and fade and withEndAction hides them
                // afterwards; older versions hide them at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.dots_anim).animate().scaleX(0f).scaleY(0f).alpha(0f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.dots_anim).setVisibility(View.GONE);
                        }
                    });
                } else
                    findViewById(R.id.dots_anim).setVisibility(View.GONE);
                dotsShown = false;

                if (findViewById(R.id.dots_anim).getAnimation() != null)
                    findViewById(R.id.dots_anim).getAnimation().cancel();

                // Switches overlays to the latency look: bandwidth grey and its separator fade in,
                // total grey and the latency separator fade out.
                downloadContainer.setVisibility(View.VISIBLE);
                this.findViewById(R.id.bandwidth_grey_area).startAnimation(animFadeInGrey);
                animFadeInGrey.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.bandwidth_grey_area), View.VISIBLE, "bandwidth grey"));
                this.findViewById(R.id.total_grey_area).startAnimation(animFadeOutGrey);
                animFadeOutGrey.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.total_grey_area), View.GONE, "bandwidth grey"));
                this.findViewById(R.id.test_shadow_separator_bandwidth).startAnimation(animFadeInSeparator);
                animFadeInSeparator.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.test_shadow_separator_bandwidth), View.VISIBLE, "bandwidth grey"));
                this.findViewById(R.id.test_shadow_separator_latency).startAnimation(animFadeOutSeparator);
                animFadeOutSeparator.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.test_shadow_separator_latency), View.GONE, "bandwidth grey"));

                findViewById(R.id.latency_running_number_container).setVisibility(View.VISIBLE);
                findViewById(R.id.latency_number_and_prefix_max).setVisibility(View.VISIBLE);
                findViewById(R.id.latency_number_and_prefix_min).setVisibility(View.VISIBLE);
                findViewById(R.id.packet_loss_number_and_prefix).setVisibility(View.VISIBLE);

                SLog.w("fullCycleTest", "hiding progress 1676");
                gaugeView.showProgress(false);
                // mDownloadChart_last_entry gets a set only in addBarEntry, after pushDownload
                // stored a value in mDownloadValues, so the list holds an element whenever this
                // branch runs. The gauge then sweeps from that last value to zero over 1500 ms;
                // with no download bar it is set to -5.
                if (mDownloadChart_last_entry.getData().getDataSetCount() > 0) {
                    setNewEntryColor(0);
                    gaugeView.animateZero(mDownloadValues.get(mDownloadValues.size() - 1), (int) (1.5 * 1000));
                } else {
                    gaugeView.setProgress(-5);
                }
                break;

            // Download
            case StatusUpdate.ACTIVE_DOWNLOAD:
                // Stored so the repeat chain sees download as active again.
                currentStatus = newStatus;
                Log.d("status", "dowload");
                // Bandwidth-only runs turn the latency and loss texts into a light grey no-data
                // message and restart the dots; other runs only set the waiting texts to a darker
                // grey.
                if (!isOnlyBandwidth) {
                    noDataTextLatency.setTextColor(Color.parseColor("#666666"));
                    noDataTextPacketLoss.setTextColor(Color.parseColor("#666666"));
                } else {
                    noDataTextLatency.setText("-- " + getContext().getString(R.string.no_data_available) + " --");
                    noDataTextPacketLoss.setText("-- " + getContext().getString(R.string.no_data_available) + " --");
                    noDataTextLatency.setTextColor(Color.parseColor("#CCCCCC"));
                    noDataTextPacketLoss.setTextColor(Color.parseColor("#CCCCCC"));


                    findViewById(R.id.dots_anim).animate().scaleX(1f).scaleY(1f).alpha(1f);
                    findViewById(R.id.dots_anim).setVisibility(View.VISIBLE);
                    SLog.w("fullCycleTest", "hiding progress 1704");

                    gaugeView.showProgress(false);

                    Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.dots_rotate);
                    findViewById(R.id.dots_anim).setAnimation(rotation);
                    SLog.d("animTest", "start 1761");

                    rotation.start();
                }

                // The first download phase shows the waiting texts; later ones hide them, or show
                // the download average for bandwidth-only runs, and restart the dots.
                downloadCycleCount++;
                if (downloadCycleCount > 1) {
                    time = System.currentTimeMillis();
                    if (isOnlyBandwidth) {
                        downloadContainer.setVisibility(View.VISIBLE);
                    } else {
                        toggleNoDataText(false);
                    }

                    findViewById(R.id.dots_anim).setVisibility(View.VISIBLE);
                    findViewById(R.id.dots_anim).animate().scaleX(1f).scaleY(1f).alpha(1f);

                    Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.dots_rotate);
                    findViewById(R.id.dots_anim).setAnimation(rotation);
                    rotation.start();
                } else {
                    toggleNoDataText(true);
                }
                // Download values wait again until the next ESTIMATION_FINISH.
                holdDownloadValues = true;

                // Overlays switch back: bandwidth grey and its separator fade out, total grey and
                // the latency separator fade in.
                this.findViewById(R.id.bandwidth_grey_area).startAnimation(animFadeOutGrey);
                animFadeOutGrey.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.bandwidth_grey_area), View.GONE, "bandwidth grey"));
                this.findViewById(R.id.total_grey_area).startAnimation(animFadeInGrey);
                animFadeInGrey.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.total_grey_area), View.VISIBLE, "latency grey"));
                this.findViewById(R.id.test_shadow_separator_bandwidth).startAnimation(animFadeOutSeparator);
                animFadeOutSeparator.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.test_shadow_separator_bandwidth), View.GONE, "bandwidth grey"));
                this.findViewById(R.id.test_shadow_separator_latency).startAnimation(animFadeInSeparator);
                animFadeInSeparator.setAnimationListener(new MyAnimationListener(this.findViewById(R.id.test_shadow_separator_latency), View.VISIBLE, "latency grey"));
                findViewById(R.id.latency_running_number_container).setVisibility(View.GONE);


                break;
            case StatusUpdate.DOWNLOAD_FAILED:
                // mVal goes to the listener unchanged as its error flag.
                mProgressUpdateListener.downloadFailed(newStatus.mVal);
                break;
            case StatusUpdate.ESTIMATION_FINISH:
                // Kept so a later ONE_THREAD_FINISH does not bring the dots back after a timeout.
                estimationFinishByTimeOut = newStatus.mVal;
                holdDownloadValues = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.dots_anim).animate().scaleX(0f).scaleY(0f).alpha(0f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The end action runs after the animation, by which time
                            // clearResources may have set gaugeView to null.
                            if (gaugeView != null) {
                                SLog.w("fullCycleTest", "showing progress 1789");
                                gaugeView.showProgress(true);
                            }
                        }
                    });
                } else {
                    if (gaugeView != null) {
                        SLog.w("fullCycleTest", "showing progress 1796");
                        gaugeView.showProgress(true);
                    }
                }
                findViewById(R.id.dots_anim).setVisibility(View.GONE);
                dotsShown = false;

                if (findViewById(R.id.dots_anim).getAnimation() != null)
                    findViewById(R.id.dots_anim).getAnimation().cancel();

                break;
            case StatusUpdate.ONE_THREAD_FINISH: {
                SLog.w("flashTest", "isEstimation: " + newStatus.mVal);
                // The dots are shown once per phase; ACTIVE_LATENCY and ESTIMATION_FINISH reset
                // dotsShown.
                if (!dotsShown && !estimationFinishByTimeOut) {
                    dotsShown = true;

                    SLog.w("flashTest", "hiding progress 1765");
                    gaugeView.showProgress(false);
                    findViewById(R.id.dots_anim).setVisibility(View.VISIBLE);
                    findViewById(R.id.dots_anim).animate().scaleX(1f).scaleY(1f).alpha(1f);
                    Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.dots_rotate);
                    findViewById(R.id.dots_anim).setAnimation(rotation);
                    rotation.start();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the no-data text of loss and latency.
     */

    public void toggleNoDataText(boolean isShow) {

        if (isShow) {
            noDataTextLatency.setVisibility(View.VISIBLE);
            noDataTextPacketLoss.setVisibility(View.VISIBLE);
        } else {
            noDataTextLatency.setVisibility(View.GONE);
            noDataTextPacketLoss.setVisibility(View.GONE);
        }

    }

    public void pushGauge(float value, boolean isUpload) {

    }

    /**
     * Applies the target visibility at the matching end of a fade: VISIBLE at the start so the
     * fade-in is seen, GONE or INVISIBLE at the end so the fade-out completes first.
     */
    public class MyAnimationListener implements Animation.AnimationListener {
        private View mView;
        private int mVisibility;
        private String mName;

        public MyAnimationListener(View view, int visibility, String name) {
            mView = view;
            mVisibility = visibility;
            mName = name;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mVisibility == View.GONE || mVisibility == View.INVISIBLE) {
                mView.setVisibility(mVisibility);
                Log.d("viewVisibility", mName + " visibility: " + mVisibility);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (mVisibility == View.VISIBLE) {
                mView.setVisibility(mVisibility);
                Log.d("viewVisibility", mName + " visibility: " + mVisibility);
            }
        }
    }

    /**
     * Updates the progress.
     *
     * @param progressPercent float representing progress as a number in range (0;100)
     */
    public void updateProgress(int progressPercent) {

        // Progress never shows below 4, so 2 becomes 4.
        if (progressPercent <= 4)
            progressPercent = 4;

        // This method never lowers the bar: a value at or below the current one returns early, so
        // 25 after 30 is ignored, and values above 100 are capped at 100.
        if ((progressPercent != 0) && progressPercent <= ((ProgressView) mTopBar.findViewById(R.id.progress_view)).getValue())
            return;
        // update progress bar

        if (progressPercent > 100) {
            ((ProgressView) mTopBar.findViewById(R.id.progress_view)).setValue(100);
        } else {
            ((ProgressView) mTopBar.findViewById(R.id.progress_view)).setValue(progressPercent);
        }

        Log.d("progressTest", "progressPercent: " + progressPercent);
    }

    /**
     * Update Upload result and progress and controller.
     *
     * @param value current value of upload progress
     */
    public void updateUpload(float value, boolean isPrecise) {
        pushUpload(value, isPrecise);
        pushGauge(value, false);
    }

    /**
     * pushUpload The method defined when Upload animation need not be defined
     */

    public void pushUpload(float value, boolean isPrecise) {

    }

    /**
     * Maps a loss percentage to a bar level from 0 to 5: 0 or 1 percent and negatives give 0, 2 to
     * 19 give 1, then one level per 20 points up to 5 at 80 and above. For example 25 gives 2.
     */
    public static int roundUpPacketLossPresentege(int packetLossPresentege) {
        int ret = 0;

        if (packetLossPresentege > 1 && packetLossPresentege < 20)
            ret = 1;
        else if (packetLossPresentege >= 20 && packetLossPresentege < 40)
            ret = 2;
        else if (packetLossPresentege >= 40 && packetLossPresentege < 60)
            ret = 3;
        else if (packetLossPresentege >= 60 && packetLossPresentege < 80)
            ret = 4;
        else if (packetLossPresentege >= 80)
            ret = 5;

        return ret;
    }
}
