/*
 * Pins down the arithmetic and wiring that the run's reported figures rest on: the result summary,
 * the median and limit helpers, bandwidth tier selection, byte syncing across download threads,
 * ping parsing, and how an https target reaches the polling task. Private members are reached
 * through reflection by name, so renaming those members breaks these tests. The ping and target
 * tests work against localhost and a name under .invalid.
 */
package com.pelrono.protocols;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.pelrono.common.utils.MathUtils;
import com.pelrono.entities.Destination;
import com.pelrono.nce.IState;
import com.pelrono.nce.R;
import com.pelrono.nce.SummaryShareTest;
import com.pelrono.nce.ui.SelectTargetActivity;
import com.pelrono.nce.ui.components.TargetInput;
import com.pelrono.pollingengine.PollingEngineBinder;
import com.pelrono.protocols.contract.ExecutionState;
import com.pelrono.protocols.contract.ProtocolInterface;
import com.pelrono.protocols.contract.ProtocolResult;
import com.pelrono.protocols.contract.ProtocolResultSummary;
import com.pelrono.protocols.dual.DataSyncer;
import com.pelrono.protocols.httpbw.HttpBwPelronoProtocol;
import com.pelrono.protocols.icmp.PingUtil;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the run's figures rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    /**
     * Looks only at fields declared on the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Sample stamped with the current time; the summary tests below do not depend on timestamps.
     */
    static ProtocolResult r(byte type, int rtt, int loss, double bw) {
        ProtocolResult r = new ProtocolResult(new Date(), type);
        r.mRoundTripTime = rtt;
        r.mLossPercent = (byte) loss;
        r.mBandwidth = bw;
        return r;
    }

    @Test
    public void summaryAveragesOnlyLosslessPingsAndSpreadsLossOverAll() {
        ProtocolResultSummary s = new ProtocolResultSummary(new ArrayList<>(Arrays.asList(r((byte) 1, 20, 0, 0),
                r((byte) 1, 41, 0, 0), r((byte) 1, 300, 50, 0), r((byte) 3, 0, 0, 1.5), r((byte) 4, 900, 0, 99))));
        // Only the lossless latency samples (20 and 41) count: (20+41)/2 = 30.5 is reported as 31,
        // and the 300 ms ping with loss and the type 4 sample affect neither average, minimum nor
        // maximum.
        assertEquals(31, s.mLatencyAverage);
        assertEquals(20, s.mLatencyMinimum);
        assertEquals(41, s.mLatencyMaximum);
        // The single 50% loss is spread over all three latency samples: 50/3 is about 16.67.
        assertEquals(50f / 3, s.mLoss, 1e-4);
        // Only the type 3 sample feeds the download average; the type 4 sample's 99 does not.
        assertEquals(1.5, s.mDownloadAverage, 0);
        ProtocolResultSummary none = new ProtocolResultSummary(new ArrayList<ProtocolResult>());
        // An empty list leaves every figure at the -1 marker instead of zero.
        assertEquals(-1, none.mLatencyAverage);
        assertEquals(-1, none.mLoss, 0);
        assertEquals(-1, none.mDownloadMaximum, 0);
    }

    @Test
    public void medianAndLimits() {
        assertEquals(5L, (long) MathUtils.calculateMedian(new ArrayList<>(Arrays.asList(9L, 1L, 5L))));
        // For the two values 3 and 4 the result is 3.
        assertEquals(3L, (long) MathUtils.calculateMedian(new ArrayList<>(Arrays.asList(4L, 3L))));
        assertEquals(-1L, (long) MathUtils.calculateMedian(new ArrayList<Long>()));
        ArrayList<Long> times = new ArrayList<>(Arrays.asList(100L, 200L, 400L));
        // 7 of 10 probes never answered and one took 400 ms: 80% above 300 ms
        assertEquals(80, MathUtils.getPercentageAboveLimit(times, 300, 10));
        // A limit of -1 counts every probe as above it, giving 100.
        assertEquals(100, MathUtils.getPercentageAboveLimit(times, -1, 10));
        // Times under 300 ms are 100 and 200, so the average is 150; a limit of -1 leaves nothing
        // under it and yields -1.
        assertEquals(150, MathUtils.getAverageUnderLimit(times, 300));
        assertEquals(-1, MathUtils.getAverageUnderLimit(times, -1));
    }

    @Test
    public void bandwidthTiersPickThreadsAndRangeFromEstimate() throws Exception {
        // The tier choice is private, so it is invoked by reflection and its result is read
        // through field.
        Method next = HttpBwPelronoProtocol.class.getDeclaredMethod("calculateNextIterationParams", double.class);
        next.setAccessible(true);
        // estimate in Mbps, then threads and KiB per thread
        double[][] tiers = {{0.1, 1, 64}, {0.2, 1, 192}, {0.3, 1, 384}, {0.75, 4, 192}, {1.5, 2, 768},
                {3, 2, 1536}, {5, 4, 1280}, {7, 4, 1536}, {10, 4, 3072}, {20, 4, 6144}, {32, 1, 24576}, {40, 4, 8192}};
        for (double[] t : tiers) {
            // A fresh protocol per tier keeps state from one call out of the next.
            Object d = next.invoke(new HttpBwPelronoProtocol(), t[0]);
            assertEquals("threads at " + t[0], (int) t[1], (int) field(d, "numberOfThreads"));
            // The table holds KiB, so for example 64 is expected as 65536 bytes.
            assertEquals("bytes at " + t[0], (int) t[2] * 1024, (int) field(d, "nextBytes"));
        }
    }

    @Test
    public void downloadThreadsReportWhileOneHasEndedAndKeepTheirWholeSum() throws Exception {
        List<Object> shown = new ArrayList<>();
        // The proxy records the first argument of each updateUi call and returns null for every
        // method.
        IState ui = (IState) Proxy.newProxyInstance(IState.class.getClassLoader(), new Class<?>[] {IState.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateUi")) shown.add(args[0]);
                    return null;
                });
        DataSyncer syncer = new DataSyncer((byte) 2, ui, (byte) 3);
        syncer.setActiveThread((byte) 0, true);
        syncer.setActiveThread((byte) 1, true);
        syncer.pushValue((byte) 0, 1000);
        syncer.pushValue((byte) 1, 1000);
        // Once both active threads have pushed a value, exactly one update has reached the UI.
        assertEquals(1, shown.size());
        syncer.pushValue((byte) 0, 1500); // thread 1 has no fresh value yet
        // Still 1000 + 1000: thread 0's newer 1500 is not summed in while thread 1 has nothing
        // fresh.
        assertEquals(2000, syncer.getDownloadedBytes());
        syncer.setActiveThread((byte) 1, false); // thread 1 is done
        // The test relies on this pause before the push that should produce the second update.
        Thread.sleep(60);
        syncer.pushValue((byte) 0, 3000);
        // With thread 1 marked inactive, thread 0's push alone is enough for a second UI update.
        assertEquals(2, shown.size());
    }

    @Test
    public void pingParsesRealPingAndFailsToNull() {
        // A reachable host gives a latency sample with no loss and under 5 ms; a name under
        // .invalid cannot resolve and gives null rather than a 100% loss sample.
        ProtocolResult r = new PingUtil().ping("localhost", 64);
        assertEquals(ProtocolResult.TYPE_LATENCY, r.mSampleType);
        assertEquals(0, r.mLossPercent);
        assertTrue(r.mRoundTripTime < 5);
        assertNull(new PingUtil().ping("nosuch.invalid", 64));
    }

    @Test
    public void httpsPrefixReachesTheLatencyBackup() throws Exception {
        // The activity is taken through its full lifecycle, so the target box and start button
        // behave as on screen.
        SelectTargetActivity sta = Robolectric.buildActivity(SelectTargetActivity.class).setup().get();
        ((TargetInput) sta.findViewById(R.id.ti_searchbox)).setText("https://localhost");
        sta.findViewById(R.id.btn_destination_start).performClick();
        Destination d = SummaryShareTest.sys(shadowOf(sta).getNextStartedActivity()).getParcelableExtra("SELECTED_TARGET");
        // The scheme is stripped from the address the destination carries.
        assertEquals("localhost", d.Address);
        PollingEngineBinder binder = new PollingEngineBinder();
        binder.addEnterpriseTask(d);
        ExecutionState task = (ExecutionState) field(binder, "mTask");
        assertEquals(Arrays.asList(0, "localhost", "80", "localhost", true), Arrays.asList(task.mProtocolInfo.getProtocolParameters()));
        // init is called by hand so the protocol builds its latency backup from the task's info;
        // the backup still sees the full https form.
        task.mProtocol.init(task.mProtocolInfo);
        assertEquals("https://localhost", ((ProtocolInterface) field(task.mProtocol, "m_latencyBackupProtocol")).getDestination());
    }
}
