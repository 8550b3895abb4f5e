/*
 * Builds polls from SummaryShareTest.poll plus hand-made samples timed as offsets from one fixed
 * start, then reads the generated text back with a regex or substring checks. The first test
 * traces a 4-second run snapshot by snapshot, the second checks the snapshot count of a 15-minute
 * run and that an empty run still produces output, and the third compares a full summary with an
 * empty one.
 */
package com.pelrono.ntx;

import static org.junit.Assert.*;

import com.pelrono.nce.SummaryShareTest;
import com.pelrono.protocols.contract.ExecutedPollInfo;
import com.pelrono.protocols.contract.ProtocolResult;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The .ntx file (NtxGenerator over SamplesNormalizer) and the e-mail body (ReportBuilder). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * One fixed epoch value feeds both the sample dates and the expected start time, so the time
     * check does not depend on when the test runs.
     */
    static final long T0 = 1700000000000L;

    /**
     * Builds one sample at offset at milliseconds from T0; loss is stored as a byte, which holds
     * the 0 to 100 percents used here.
     */
    static ProtocolResult r(long at, byte type, int rtt, int loss, double bw) {
        ProtocolResult r = new ProtocolResult(new Date(T0 + at), type);
        r.mRoundTripTime = rtt;
        r.mLossPercent = (byte) loss;
        r.mBandwidth = bw;
        return r;
    }

    /**
     * Returns the text of each <tag>...</tag> pair in document order; text that contains '<' is
     * not matched, which suffices for the numeric snapshot values.
     */
    static List<String> all(String xml, String tag) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    @Test
    public void ntxSnapshotsKeepLossOverGapsAndCapIt() {
        ExecutedPollInfo p = SummaryShareTest.poll(false);
        p.mExecutionId = "abc-1";
        p.mExecutionDurationInMilliseconds = 4000;
        final byte lat = ProtocolResult.TYPE_LATENCY, dl = ProtocolResult.TYPE_DOWNLOAD;
        p.mPollData.addAll(Arrays.asList(r(0, lat, 21, 0, 0), r(200, dl, 0, 0, 1.5), r(500, lat, 0, 100, 0),
                r(2200, dl, 0, 0, 2.5), r(3000, lat, 0, 100, 0), r(4000, lat, 40, 0, 0)));
        String ntx = NtxGenerator.generate(p);
        // 1 of 2 pings lost gives 1 - sqrt(0.5); the empty seconds after it repeat that loss
        assertEquals(Arrays.asList("10.00", "10.00", "10.00", "10.00", "20.00"), all(ntx, "LAT"));
        assertEquals(Arrays.asList("29.29", "29.29", "29.29", "94.00", "0.00"), all(ntx, "LOS"));
        // Download figures 1.5 and 2.5 appear as 1500.00 and 2500.00, so bandwidth is scaled by
        // 1000, and each value carries forward until the next download sample.
        assertEquals(Arrays.asList("1500.00", "1500.00", "2500.00", "2500.00", "2500.00"), all(ntx, "BW"));
        // The execution id comes out upper-cased with an ID_ prefix, and a 4000 ms run spans five
        // one-second snapshots.
        assertTrue(ntx.contains("ID=\"ID_ABC-1\"") && ntx.contains("IMPORTED_INTERVAL_LENGTH=\"5\""));
        // Only download samples were given, so an inbound bandwidth block is written and no
        // outbound one.
        assertTrue(ntx.contains("RECORDED_DATA_BLOCK_1_BW_IN") && !ntx.contains("RECORDED_DATA_BLOCK_1_BW_OUT"));
        // The expected start is formatted with the same pattern in the default time zone, so it
        // matches wherever the test runs.
        assertTrue(ntx.contains("IMPORTED_INTERVAL_START_TIME=\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(T0)) + "\""));
    }

    @Test
    public void ntxOfA15MinuteRunHolds898SnapshotsAndAnEmptyRunStillWrites() {
        ExecutedPollInfo p = SummaryShareTest.poll(false);
        p.mExecutionId = "abc-2";
        p.mExecutionDurationInMilliseconds = 900000;
        p.mPollData.add(r(0, ProtocolResult.TYPE_LATENCY, 20, 0, 0));
        assertEquals(898, SamplesNormalizer.normalizeStream(p.mPollData, 1, 1000, 900000).size());
        p.mPollData.clear();
        // With every sample cleared, the generator still writes the latency and loss block.
        assertTrue(NtxGenerator.generate(p).contains("RECORDED_DATA_BLOCK_1_LATENCY_LOSS"));
    }

    @Test
    public void reportListsFiguresOrNotAvailable() {
        String full = ReportBuilder.build(SummaryShareTest.poll(true), "localhost").toString();
        for (String s : new String[] {"<td>30 ms</td>", "<td>20 ms</td>", "<td>40 ms</td>", "<td>33.3%</td>",
                "<td>4.00 Mbps</td>", "<td>2.00 Mbps</td>", "<td>6.00 Mbps</td>", "Destination: localhost",
                "Duration: 1min", "Connection: WiFi"})
            assertTrue(s, full.contains(s));
        ExecutedPollInfo empty = SummaryShareTest.poll(false);
        empty.mExecutionDurationInMilliseconds = 30000;
        String none = ReportBuilder.build(empty, "localhost").toString();
        // Splitting into 8 pieces means "Not Available" appears 7 times, once for each figure with
        // no data.
        assertEquals(8, none.split("Not Available").length);
        // 30000 ms is shown as seconds here, while the full poll's duration is shown as 1min.
        assertTrue(none.contains("Duration: 30sec"));
    }
}
