/*
 * Shared flow for latency protocols whose subclasses time repeated requests. init rejects null
 * parameters, lets the subclass parse them, then keeps the first parameter as the destination.
 * singleSample runs a discarded warm-up probe of 2 iterations and a measured probe of 10 through
 * the subclass's executeProbe, then reduces the timings to one latency and loss result and pushes
 * it to the listener. Call init and setListener before singleSample. Each sample replaces the
 * error and result lists.
 */
package com.pelrono.protocols.latency;

import android.util.Log;

import com.pelrono.common.configuration.Constants;
import com.pelrono.common.utils.MathUtils;
import com.pelrono.exception.ProtocolException;
import com.pelrono.nce.IState;
import com.pelrono.nce.ui.components.ProgressUpdate;
import com.pelrono.protocols.contract.ErrorReport;
import com.pelrono.protocols.contract.ProtocolInfo;
import com.pelrono.protocols.contract.ProtocolInterface;
import com.pelrono.protocols.contract.ProtocolResult;

import java.util.ArrayList;
import java.util.Date;

public abstract class LatencyProtocolBase implements ProtocolInterface {
	ArrayList<ErrorReport> m_errors = new ArrayList<ErrorReport>();
	private ArrayList<ProtocolResult> m_results = new ArrayList<ProtocolResult>();
	private String destination = null;
	/**
	 * Uses the runtime subclass name, so log lines name the concrete protocol.
	 */
	private final String CLASS_NAME = "[" + getClass().getSimpleName() + "]: ";
	private IState mListner = null;
	/**
	 * Number of measured iterations and also the fixed denominator passed when computing loss.
	 */
	private static final int NUM_OF_ITERATIONS = 10;

	@Override
	public void init(ProtocolInfo params) throws ProtocolException {
		Log.i("NC", CLASS_NAME + "************* LATENCY PROTOCOL INIT*********************.");
		if (params == null) {
			Log.e("NC", "Invalid parameters. Failed to init HttpLatencyProtocol.");
			throw new ProtocolException("Invalid parameters. Failed to init protocol. bug572:9");
		}
		// The subclass parses first, so if it throws, the destination is left unchanged.
		processProtocolsParameters(params);
		if (params.getProtocolParameters().length > 0) {
			destination = params.getProtocolParameters()[0].toString();
		} else {
			destination = "";
		}
	}

	protected abstract void processProtocolsParameters(ProtocolInfo params) throws ProtocolException;

	protected abstract ArrayList<Long> executeProbe(int iterations);

	@Override
	public void setListener(IState listener) {
		this.mListner = listener;

	}

	@Override
	public void singleSample(int round) throws ProtocolException {
		// Fresh lists rather than clearing, so lists returned by earlier getResults or getErrors
		// calls keep their old contents.
		m_errors = new ArrayList<ErrorReport>();
		m_results = new ArrayList<ProtocolResult>();
		ArrayList<Long> speedResults = null;
		try {

			Log.d("NC", CLASS_NAME + "Dry run ....");
			// Warm-up timings are discarded.
			executeProbe(2);
			Log.d("NC", CLASS_NAME + "Executing latency probe....");
			speedResults = executeProbe(NUM_OF_ITERATIONS);
			Log.d("NC", CLASS_NAME + "Calculating median....");
			long median = MathUtils.calculateMedian(speedResults);
			Log.d("NC", CLASS_NAME + " The median is : " + median);
			Log.d("NC", CLASS_NAME + "Sorting Results (loss & latency)....");
			// The cutoff is LOSS_FACTOR times the median; timings above it count toward loss and
			// those under it toward the average latency.
			int loss = MathUtils.getPercentageAboveLimit(speedResults, Constants.HttpConstants.LOSS_FACTOR * median, NUM_OF_ITERATIONS);
			int latency = MathUtils.getAverageUnderLimit(speedResults, Constants.HttpConstants.LOSS_FACTOR * median);
			ProtocolResult result = new ProtocolResult(new Date(), ProtocolResult.TYPE_LATENCY);
			Log.d("NC", String.format(CLASS_NAME + "Reporting results: " + "latency=%s ms " + " loss = %s %%", latency, loss));
			result.mRoundTripTime = latency;
			// Loss is a percentage from 0 to 100, which fits in a byte.
			result.mLossPercent = (byte) loss;
			// The listener sees loss only as 0 or 100: any loss below 100 percent is shown as 0.
			mListner.updateUi(new ProgressUpdate(ProgressUpdate.TYPE_LATENCY, result.mRoundTripTime, result.mLossPercent < 100 ? 0.0F : 100.0F));
			m_results.add(result);
		} catch (Exception e) {
			Log.e("NC", "Failed to execute single sample. " + e.getMessage());
			ErrorReport report = new ErrorReport(new Date(), true, e.getMessage(), new ProtocolException(e));
			m_errors.add(report);
			throw new ProtocolException(e);
		}

	}

	@Override
	public ArrayList<ErrorReport> getErrors() {
		// Returns the live list created by the latest singleSample.
		return m_errors;
	}

	@Override
	public ArrayList<ProtocolResult> getResults() {
		return m_results;
	}

	@Override
	public String getDestination() {
		return destination;
	}

	@Override
	public ProtocolResult getPartialResults() {
		// not in use
		return null;
	}

}
