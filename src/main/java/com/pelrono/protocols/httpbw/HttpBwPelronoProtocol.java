/*
 * Measures download bandwidth in two probes: a one-thread estimation download of a fixed size,
 * then a second probe whose thread count and bytes per thread are picked from that estimate.
 * executeProbe submits FileDownloader tasks to the current thread pool, waits on each Future in
 * turn and turns each thread's list of ProgressEntity samples into megabits per second through a
 * pivot-window calculation. The in-flight task list, the partial result and the stopwatch are
 * shared with getPartialResults under synchronized(this), so another thread can poll a running
 * rate. init supplies the deadline and setListener the listener; singleSample dereferences the
 * listener and checks the deadline, so both must come first.
 */
package com.pelrono.protocols.httpbw;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.common.utils.StopWatch;
import com.pelrono.exception.ProtocolException;
import com.pelrono.exception.SInterruptedException;
import com.pelrono.nce.IState;
import com.pelrono.nce.ui.components.ProgressUpdate;
import com.pelrono.nce.ui.components.StatusUpdate;
import com.pelrono.protocols.contract.ErrorReport;
import com.pelrono.protocols.contract.ProtocolInfo;
import com.pelrono.protocols.contract.ProtocolInterface;
import com.pelrono.protocols.contract.ProtocolResult;
import com.pelrono.protocols.dual.DataSyncer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class HttpBwPelronoProtocol implements ProtocolInterface {
    private static final String TAG = HttpBwPelronoProtocol.class
            .getSimpleName();
    /**
     * Replaced by a new cached pool at the start of singleSample and test; executeProbe submits to
     * whatever pool is current, so it needs one of those two to have run first.
     */
    private ExecutorService m_threadPool = null;
    /**
     * Replaced, not cleared, on each singleSample call, so a list obtained earlier from getErrors
     * keeps the previous run's entries.
     */
    ArrayList<ErrorReport> m_errors = new ArrayList<ErrorReport>();
    ArrayList<ProtocolResult> m_results = new ArrayList<ProtocolResult>();
    /**
     * Non-null only while executeProbe is collecting futures; getPartialResults returns null
     * whenever this or m_executingTasks is null.
     */
    private ProtocolResult m_partialResult = null;
    private ArrayList<Callable<ArrayList<ProgressEntity>>> m_executingTasks = null;
    /**
     * Reset when a probe starts and stopped once every future has returned; getPartialResults
     * divides by its elapsed time.
     */
    private StopWatch m_stopper = new StopWatch();
    private IState mListener = null;
    /**
     * Wall-clock milliseconds taken from ProtocolInfo in init. It is compared with
     * System.currentTimeMillis between phases and handed to every FileDownloader.
     */
    private long mDeadline;
    /**
     * Volatile because the sampling thread writes it and the main-looper Runnable reads it.
     */
    private volatile boolean estimationFinished;
    private int numOfTests;

    /**
     * Plan for the second probe; nextBytes is the size each thread downloads, not the total.
     */
    class NextIterationData {
        public int nextBytes;

        public int numberOfThreads;
    }

    /**
     * Must run before singleSample: without it mDeadline stays 0 and singleSample returns at the
     * first deadline check.
     */
    public void init(ProtocolInfo protocolInfo) throws ProtocolException {
        Log.i("NC", "[" + HttpBwPelronoProtocol.class.getSimpleName()
                + "]: " + "*************HTTP BW PELRONO PROTOCOL INIT*********************."); //$NON-NLS-1$
        if (protocolInfo == null) {
            Log.e("NC",
                    "Invalid parameters. Failed to init HttpBwPelronoProtocol."); //$NON-NLS-1$
            throw new ProtocolException(
                    "Invalid parameters. Failed to init protocol. bug572:3"); //$NON-NLS-1$
        }
        numOfTests = 0;
        processProtocolsParameters(protocolInfo);
    }

    public String getDestination() {
        return "http://downloads.bwprobe.example/binary_1.out";
    }

    public ExecutorService getExecutorService() {
        return m_threadPool;
    }

    public void setListener(IState listener) {
        mListener = listener;
        // no other listener specific processing is needed.
    }

    public void setDisplayResults(boolean shouldDisplay) {
    }

    /**
     * The seed is only logged. The flow is: estimation probe, deadline check, a sized second
     * probe, then one TYPE_DOWNLOAD result in m_results. A deadline passed early leaves m_results
     * empty and reports no error.
     */
    public void singleSample(int seed) throws ProtocolException {
        // Dereferenced before the try, so setListener must have been called or this line throws
        // before any pool is made.
        mListener.incrementDownloadIterations();
        // reset the results ArrayLists
        m_errors = new ArrayList<ErrorReport>();
        m_results = new ArrayList<ProtocolResult>();

        try {
            // A fresh pool each call, so a pool shut down by an earlier requestStop does not block
            // this run.
            m_threadPool = Executors.newCachedThreadPool();
            long currentTime = System.currentTimeMillis();
            if (currentTime > mDeadline) {
                Log
                        .d(
                                "NC",
                                "[" + HttpBwPelronoProtocol.class.getSimpleName() + "]: Deadline reached before Phase 1");
                m_threadPool.shutdown();
                return;
            }

            mListener.updateUi(new StatusUpdate(StatusUpdate.ACTIVE_DOWNLOAD, true));

            Log.d("NC", "[" + HttpBwPelronoProtocol.class
                    .getSimpleName()
                    + "]: " + "first download - "
                    + String.format("%s bytes", seed));

            /*
             * If the estimation step is still running after 7 seconds, the
             * next status step is shown
             */
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main looper after 7 s. It shows ESTIMATION_FINISH only if the estimation
            // probe has not set estimationFinished by then.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.d("estimationTiming",
                            "estimationFinished in handler: "
                                    + estimationFinished);
                    if (!estimationFinished) {
                        mListener.updateUi(new StatusUpdate(
                                StatusUpdate.ESTIMATION_FINISH, true));
                    }
                }
            }, Constants.HttpConstants.ESTIMATION_WAIT_TIMEOUT_MILLISECONDS);

            // start of estimation step

            double resultMegaBits = executeProbe(1,
                    ProgressUpdate.TYPE_DOWNLOAD, Constants.HttpConstants.ESTIMATION_DOWNLOAD_SIZE_BYTES);

            // end of estimation step

            estimationFinished = true;
            // Drops the delayed status runnable if it has not run yet. estimationFinished is set
            // first, so a runnable that runs just before this sees true and shows nothing.
            handler.removeCallbacksAndMessages(null);

            Log.d("estimationTiming", "estimationFinished after estimation: "
                    + estimationFinished);

            Log.d("devlog", "*** average download estimation - " + resultMegaBits);

            mListener.updateUi(new StatusUpdate(StatusUpdate.ESTIMATION_FINISH, false));

            if (System.currentTimeMillis() > mDeadline) {
                Log
                        .d(
                                "NC",
                                "[" + HttpBwPelronoProtocol.class.getSimpleName() + "]: Deadline reached before Phase 2");
                m_threadPool.shutdown();
                return;
            }

            // Example: an estimate of 0.75 Mbit/s is 768 kbit/s, which falls in the under-1024
            // band and gives 4 threads of 192 KiB each.
            NextIterationData nextData = calculateNextIterationParams(resultMegaBits);

            Log
                    .d(
                            "devlog",
                            "["
                                    + HttpBwPelronoProtocol.class
                                            .getSimpleName()
                                    + "]: "
                                    + "second download - "
                                    + String
                                            .format(
                                                    "%s bytes with %s threads",
                                                    nextData.nextBytes,
                                                    nextData.numberOfThreads));

            resultMegaBits = executeProbe(nextData.numberOfThreads,
                    ProgressUpdate.TYPE_DOWNLOAD, nextData.nextBytes);

            // Only the second probe becomes a result; the estimation figure is used for sizing and
            // logging only.
            ProtocolResult download = new ProtocolResult(new Date(),
                    ProtocolResult.TYPE_DOWNLOAD);
            download.mBandwidth = resultMegaBits;
            mListener.updateUi(new ProgressUpdate(ProgressUpdate.TYPE_DOWNLOAD,
                    (float) (download.mBandwidth), true));
            Log.d("devlog", "*** average download - " + download.mBandwidth);

            m_results.add(download);

            // No work follows this check, so both paths just shut the pool down.
            if (System.currentTimeMillis() > mDeadline) {
                Log
                        .d("devlog", "["
                                + HttpBwPelronoProtocol.class.getSimpleName()
                                + "]: Deadline reached before Phase 3");
                m_threadPool.shutdown();
                return;
            }

            m_threadPool.shutdown();

        } catch (TimeoutException e) {

            // A timeout from either probe is swallowed: no ErrorReport, no rethrow, and m_results
            // stays empty if the second probe had not finished. Execution continues to the flag
            // reset and pool shutdown below.
            Log.d("doublePopUpTest", "TimeoutException: " + e.toString());

        } catch (Exception e) {
            // Every other failure, including SInterruptedException from an interrupted wait, is
            // recorded in m_errors and then rethrown wrapped.
            Log.d("doublePopUpTest", "Exception: " + e.toString());
            Log.e("devlog", "Failed to execute single sample. " + e.getMessage());

            m_threadPool.shutdown();
            ErrorReport error = new ErrorReport(new Date(), true,
                    e.getMessage(), new ProtocolException(e));
            m_errors.add(error);

            throw new ProtocolException(e);
        }
        // Reached after a normal finish or a swallowed timeout; the deadline returns inside the
        // try skip this reset.
        estimationFinished = false;
        m_threadPool.shutdown();
    }

    /**
     * Quick probe of INITIAL_DOWNLOAD_SIZE_BYTES on one thread. It returns a byte count, not a
     * rate: the full size on success, 75% of the bytes already downloaded when the wait is
     * interrupted (400000 gives 300000), and 0 on any other failure.
     */
    public int test() {
        m_threadPool = Executors.newCachedThreadPool();
        double retVal = 0;
        int bytesToDownload = Constants.HttpConstants.INITIAL_DOWNLOAD_SIZE_BYTES;
        try {
            double resultMegaBits = executeProbe(1,
                    ProgressUpdate.TYPE_DOWNLOAD, bytesToDownload);

            SLog.d("bandWidthDelay", "test(): downloaded TRY "
                    + resultMegaBits);

            // The measured rate is only logged; success returns the requested size.
            retVal = bytesToDownload;

        } catch (Exception e) {
            if (e instanceof SInterruptedException) {

                SLog.d("bandWidthDelay", "test(): downloaded EXCEPTION "
                        + ((SInterruptedException) e).getDownloaded());

                retVal = ((SInterruptedException) e).getDownloaded() * 0.75;
            } else {
                SLog.e(TAG, "Bandwidth test failed", e);
                retVal = 0;
            }
        } finally {
            // shutdownNow in requestStop runs on every path, so no task from this probe is left
            // queued.
            requestStop();
        }

        // The cast truncates toward zero, so 0.75 of an odd count loses its fraction.
        return (int) retVal;
    }

    public ArrayList<ErrorReport> getErrors() {
        return m_errors;
    }

    public ArrayList<ProtocolResult> getResults() {
        return m_results;
    }

    /**
     * Sums getElapsedBytes over the running tasks and divides by the stopwatch seconds and by
     * BYTES_PER_MEGA_BITS_FACTOR. Example with the noted factor: 655360 bytes after 2.5 s is
     * 262144 bytes/s, or 2 Mbit/s. It shares the lock with executeProbe, so it never sees a
     * half-reset probe.
     */
    public ProtocolResult getPartialResults() {
        double seconds = 0;
        synchronized (this) {
            try {
                if (m_executingTasks == null || m_partialResult == null) {
                    Log.w("NC", "[HttpBwPelronoProtocol]: "
                            + "No partial results availble at this point");
                    return null;
                }
                // mBandwidth first holds the raw byte sum and is then converted in place.
                m_partialResult.mBandwidth = 0;

                for (Callable<ArrayList<ProgressEntity>> callable : m_executingTasks) {
                    switch (m_partialResult.mSampleType) {
                    case ProtocolResult.TYPE_DOWNLOAD:
                        m_partialResult.mBandwidth += ((FileDownloader) callable)
                                .getElapsedBytes();
                        break;
                    case ProtocolResult.TYPE_UPLOAD:
                        m_partialResult.mBandwidth += ((FileUploader) callable)
                                .getElapsedBytes();
                        break;
                    }
                }
                seconds = ((double) m_stopper.getElapsedMilliseconds()) / 1000;
                // A zero elapsed time returns null instead of dividing by zero.
                if (seconds != 0) {
                    // Note:
                    // 131072 = value in bytes of 1 megabit
                    m_partialResult.mBandwidth = (m_partialResult.mBandwidth / seconds) / Constants.UnitsConstants.BYTES_PER_MEGA_BITS_FACTOR;
                    m_partialResult.mTimeStamp = new Date();
                    return m_partialResult;
                } else {
                    Log.w("NC", "[HttpBwPelronoProtocol]: "
                            + "The elapsed time for partial results is 0. cannot calculate BW.");
                }
            } catch (Exception e) {
                Log.w("NC", "Failed to calculate partial results. "
                        + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Starts threadCount downloads of bytesPerThread each and waits on their futures in submission
     * order, each get with its own THREAD_WORK_WAIT_TIMEOUT, so the total wait can reach
     * threadCount times that timeout. The per-thread sample lists go to calculateBandwidth, and
     * the average rate in Mbit/s is returned.
     */
    private double executeProbe(int threadCount, byte sampleType,
            int bytesPerThread) throws Exception {
        SLog.d("bandWidthDelay", "-----------------------");
        // The latch is handed to each downloader and is not awaited here.
        CountDownLatch latch = new CountDownLatch(threadCount);
        List<Future<ArrayList<ProgressEntity>>> futures = new ArrayList<Future<ArrayList<ProgressEntity>>>();
        synchronized (this) {
            m_partialResult = new ProtocolResult(new Date(),
                    ProtocolResult.TYPE_INDETERMINED);
            m_executingTasks = new ArrayList<Callable<ArrayList<ProgressEntity>>>();
            m_stopper.reset();
        }
        // threadCount is narrowed to byte here and in the loop below, so it must stay within
        // 1..127; the callers in this class pass 1 to 4.
        DataSyncer dataSyncer = new DataSyncer((byte) threadCount, mListener,
                sampleType);

        SLog.d("bandWidthDelay", "num of tasks: " + threadCount);

        for (byte i = 0; i < threadCount; i++) {
            FileDownloader task = new FileDownloader(mDeadline, dataSyncer, i, latch,
                    bytesPerThread, "http://downloads.bwprobe.example/binary_1.out");
            synchronized (this) {
                // TYPE_DOWNLOAD makes getPartialResults cast every task to FileDownloader.
                m_partialResult.mSampleType = ProtocolResult.TYPE_DOWNLOAD;
                m_executingTasks.add(task);
            }
            Future<ArrayList<ProgressEntity>> future = m_threadPool
                    .submit(task);
            futures.add(future);
        }
        // getting the results from the threads
        ArrayList<ArrayList<ProgressEntity>> results = new ArrayList<ArrayList<ProgressEntity>>();
        for (Future<ArrayList<ProgressEntity>> future : futures) {
            try {
                ArrayList<ProgressEntity> entity = future.get(
                        Constants.HttpConstants.THREAD_WORK_WAIT_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
                results.add(entity);
            } catch (InterruptedException e) {
                SLog
                        .d(
                                "InterruptedExceptionTest",
                                "Failed to get results from single thread. Got interrupted. Aborting probe execution.",
                                e);

                // Carries the bytes downloaded so far, which test scales to 75%.
                throw new SInterruptedException(dataSyncer.getDownloadedBytes());

            } catch (TimeoutException e) {
                SLog
                        .e("NC",
                                "Failed to get results from single thread. Got timeout. Aborting probe execution.");
                // The other futures are abandoned without cancel. On this and the other throws the
                // shared partial state is not cleared, so getPartialResults keeps reading these
                // tasks until the next probe resets it.
                throw new TimeoutException(
                        "Failed to get results from single thread. Got timeout. Aborting probe execution.");

            } catch (Exception e) {
                SLog.e("NC",
                        "Failed to get results from single thread. Aborting probe execution. ",
                        e);
                throw new ProtocolException(
                        "Failed to get results from single thread. Aborting probe execution.",
                        e);
            }

        }
        SLog.d("doublePopUpTest", "finish loop");
        // Cleared before the calculation, so getPartialResults returns null from here on.
        synchronized (this) {
            m_stopper.stop();
            m_partialResult = null;
            m_executingTasks = null;
        }
        // calculate the Bandwidth
        double finalResult = calculateBandwidth(results);
        SLog.i(TAG, "Finished executing probe with " + finalResult
                + " MByte bandwidth");
        return finalResult;
    }

    /**
     * Each round takes a pivot window and removes every thread list that had bytes in it; the
     * rounds' rates are averaged. Example: rounds of 8.0 and 6.0 Mbit/s give 7.0. A fifth round
     * throws, so at most four windows are allowed, and a round that removes nothing repeats until
     * that limit.
     */
    private double calculateBandwidth(
            ArrayList<ArrayList<ProgressEntity>> results)
            throws ProtocolException {
        double bwSum = 0;
        int pivotCounter = 0;
        while (results.size() > 0) {
            bwSum += calculateBwByFirstPivot(results);
            pivotCounter++;
            SLog.i(TAG, "pivotCounter: " + pivotCounter + " bwSum: " + bwSum);
            if (pivotCounter > 4) {
                Log.e("NC",
                        "Failed to calculte Bandwidth: pivot count exceeded maximum.");
                throw new ProtocolException(
                        "Failed to calculte Bandwidth: pivot count exceeded maximum.");
            }
        }
        Log.d("NC", String.format(
                "BW calculation based on %d pivots.", pivotCounter));
        // An empty results list gives 0.0/0, which is NaN.
        return bwSum / pivotCounter;
    }

    /**
     * The pivot is the earliest sample, across all lists, at or above 50% of its download. The
     * window runs from it to the last sample of the pivot's own list. Each list's byte gain inside
     * the window is summed and converted to Mbit/s with decimal megabits: 1000000 bytes over 2e9
     * ns gives 8e6 / (2 × 1e6) = 4.
     */
    private double calculateBwByFirstPivot(
            ArrayList<ArrayList<ProgressEntity>> results)
            throws ProtocolException {
        // starting with the first entity above the boundary in the first list.
        ArrayList<ProgressEntity> firstArray = results.get(0);
        ProgressEntity firstPivot = findFirstEntityAboveBoundary(firstArray);
        // Iterating to find the real first progress entity in the time-frame
        for (ArrayList<ProgressEntity> arrayList : results) {
            ProgressEntity tempProgressEntity = findFirstEntityAboveBoundary(arrayList);
            // Strict less-than keeps the earlier list on ties.
            if (tempProgressEntity.timeStamp < firstPivot.timeStamp) {
                firstArray = arrayList;
                firstPivot = tempProgressEntity;
            }
        }
        // Setting the last time stamp to be the last one from the same list
        ProgressEntity lastEntity = firstArray.get(firstArray.size() - 1);
        double bwByFirstPivot = 0;
        // Iterating for all of the arrays of progressEntities
        for (byte i = (byte) (results.size() - 1); i >= 0; i--) {
            // Calculating all Bytes downloaded by the current thread in this
            // time frame
            double bytesByPivot = getBytesBetweenBoundaries(
                    firstPivot.timeStamp, lastEntity.timeStamp,
                    results.get(i));
            // Lists with no bytes in this window stay for a later pivot round.
            if (bytesByPivot > 0) {

                bwByFirstPivot += bytesByPivot;

                /*
                 * If current array of progressEntity are part of the current
                 * time frame we remove them for future calculations
                 */
                results.remove(i);
            }

        }
        // Timestamps come from System.nanoTime, so dividing the difference by 1e9 yields seconds.
        bwByFirstPivot = (bwByFirstPivot * 8)
                / (((lastEntity.timeStamp - firstPivot.timeStamp)
                        / 1000000000.0) * 1000000);

        // NaN comes from 0/0, a zero-length window with no bytes. It is returned as -1, which
        // calculateBandwidth averages in like any other rate.
        if (Double.isNaN(bwByFirstPivot)) {
            SLog.e("pivotCounter", "bwByFirstPivot was NaN: " + bwByFirstPivot);
            return -1;
        } else {
            SLog.e("pivotCounter", "bwByFirstPivot was not NaN: "
                    + bwByFirstPivot);
        }

        return bwByFirstPivot;
    }

    /**
     * The lower bound is the first sample at or after the window start, and the upper bound is the
     * last sample at or before the window end; currentBytes is cumulative, so their difference is
     * the gain. Example: samples at t=1,3,5 with 100,300,500 bytes; the window [2,5] gives
     * 500−300=200, and [2,4] gives 0.
     */
    private double getBytesBetweenBoundaries(long firstBoundary,
            long lastBoundry, ArrayList<ProgressEntity> arrayList)
            throws ProtocolException {
        // find a suitable starting point.
        ProgressEntity lowerBound = null;
        ProgressEntity upperBound = null;
        for (ProgressEntity progressEntity : arrayList) {
            if (progressEntity.timeStamp >= firstBoundary) {
                lowerBound = progressEntity;
                break;
            }
        }
        // check if this thread entries in the arrayList doesn't belong to this
        // time-frame
        if (lowerBound == null) {
            // Every sample is before the window, so this thread contributed nothing.
            return 0;
        }
        for (int j = arrayList.size() - 1; j >= 0; j--) {
            if (arrayList.get(j).timeStamp <= lastBoundry) {
                upperBound = arrayList.get(j);
                break;
            }
        }
        // Hit when the list has samples at or after the start but none at or before the end,
        // meaning all of them lie after the window.
        if (upperBound == null) {
            Log
                    .e("boundryBugTest",
                            "Error while calculating Bandwidth: Upper bound entry for time frame was not found.");
            throw new ProtocolException(
                    "Error while calculating Bandwidth: Upper bound entry for time frame was not found.");
        }
        // the lower bound is later than the upper bound so
        // we don't have anything to calculate

        if (lowerBound.timeStamp > upperBound.timeStamp) {
            return 0;
        }

        return upperBound.currentBytes - lowerBound.currentBytes;
    }

    /**
     * Throws for an empty list or one that never reached 50%, which aborts the whole bandwidth
     * calculation.
     */
    private ProgressEntity findFirstEntityAboveBoundary(
            ArrayList<ProgressEntity> arrayList) throws ProtocolException {
        for (ProgressEntity progressEntity : arrayList) {
            // finding the boundry of the 50% download
            if (progressEntity.relativePercentage >= 50.0) {
                return progressEntity;
            }
        }
        Log.e("NC",
                "Failed to find progress entity above the 50% limit.");
        throw new ProtocolException(
                "Failed to find progress entity above the 50% limit.");
    }

    private NextIterationData calculateNextIterationParams(
            double lastResultMegaBits) {
        NextIterationData retVal = new NextIterationData();
        // Multiplies by 1024, so 0.3 Mbit/s becomes 307.2 kbit/s and takes the under-512 band: 1
        // thread of 384 KiB.
        double resultKiloBits = lastResultMegaBits * 1024;

        SLog.d("pushValue",
                "calculateNextIterationParams with lastResultKiloBits: "
                        + resultKiloBits);

        if (resultKiloBits < 128) {
            retVal.numberOfThreads = 1;
            retVal.nextBytes = 64 * 1024;
        } else if (resultKiloBits < 256) {
            retVal.numberOfThreads = 1;
            retVal.nextBytes = 192 * 1024;
            SLog.i("testingparamsClculations",
                    "calculateNextIterationParams(): selected if < 256");
        } else if (resultKiloBits < 512) {
            retVal.numberOfThreads = 1;
            retVal.nextBytes = 384 * 1024;
        } else if (resultKiloBits < 1024) {
            retVal.numberOfThreads = 4;
            retVal.nextBytes = 192 * 1024;
        } else if (resultKiloBits < 2048) {
            retVal.numberOfThreads = 2;
            retVal.nextBytes = 768 * 1024;
        } else if (resultKiloBits < 4096) {
            retVal.numberOfThreads = 2;
            retVal.nextBytes = 1536 * 1024;
        } else if (resultKiloBits < 6144) {
            retVal.numberOfThreads = 4;
            retVal.nextBytes = 1280 * 1024;
        } else if (resultKiloBits < 8192) {
            retVal.numberOfThreads = 4;
            retVal.nextBytes = 1536 * 1024;

        } else if (resultKiloBits < 16384) {
            retVal.numberOfThreads = 4;
            retVal.nextBytes = 3 * 1024 * 1024;
        } else if (resultKiloBits < 32768) {
            retVal.numberOfThreads = 4;
            retVal.nextBytes = 6 * 1024 * 1024;
        } else if (resultKiloBits > 32768) {
            retVal.numberOfThreads = 4;
            retVal.nextBytes = 8 * 1024 * 1024;
        } else {
            retVal.numberOfThreads = 1;
            retVal.nextBytes = (int) (resultKiloBits * 0.75) * 1024;
        }
        return retVal;
    }

    /**
     * A null or empty parameter array is accepted; any parameter at all fails init.
     */
    private void processProtocolsParameters(ProtocolInfo protocolInfo)
            throws ProtocolException {
        if (protocolInfo.getProtocolParameters() != null
                && protocolInfo.getProtocolParameters().length > 0) {
            // Invalid arguments.
            Log
                    .e(
                            "NC",
                            "Invalid parameters. Failed to init HttpBwPelronoProtocol. Expected no protocol parameters.");
            throw new ProtocolException(
                    "Invalid parameters. Failed to init protocol. bug572:4");
        }
        mDeadline = protocolInfo.mDeadline;
    }

    public StatusUpdate getInitialStatus() {

        return null;
    }

    /**
     * shutdownNow tries to stop running downloads by interrupting pool threads; it does nothing
     * when no pool has been created yet.
     */
    public void requestStop() {
        if (m_threadPool != null) {
            m_threadPool.shutdownNow();
            Log.d("requestStop", "[" + HttpBwPelronoProtocol.class.getSimpleName()
                    + "]: " + "Thread pool shutdown.");
        }
    }
}
