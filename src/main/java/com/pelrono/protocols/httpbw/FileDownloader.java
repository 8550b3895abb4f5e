/*
 * Runs one timed HTTP download as a Callable: it writes a raw GET with a Range header over a plain
 * socket and records a progress sample each time bytes arrive. The constructor stores the shared
 * start latch, the DataSyncer slot id, an absolute deadline and the byte target. call() then
 * connects and waits on the latch so that all downloaders sharing it start together. It reads
 * until a stop condition holds, then returns the samples with each one's share of the final total
 * filled in. The running byte count is also pushed to the DataSyncer after every read and can be
 * polled through getElapsedBytes.
 */
package com.pelrono.protocols.httpbw;

import android.util.Log;

import com.pelrono.common.SLog;
import com.pelrono.common.configuration.Constants;
import com.pelrono.common.utils.StopWatch;
import com.pelrono.exception.ProtocolException;
import com.pelrono.oauth.Util;
import com.pelrono.protocols.dual.DataSyncer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FileDownloader implements Callable<ArrayList<ProgressEntity>>
{
    /**
     * Placeholders are path, host, port, range start and range end; HTTP range ends are inclusive,
     * so start 1000 with 500 bytes asks for bytes 1000 to 1500.
     */
    private final String GetTemplate = "GET %s HTTP/1.1\r\nHost: %s:%d\r\nRange: bytes=%d-%d\r\n\r\n";

    private ArrayList<ProgressEntity> m_progress = new ArrayList<ProgressEntity>();
    private CountDownLatch m_startSynchronizer = null;

    private URL m_url = null;

    private long m_startTime = 0;
    private long m_stopTime = 0;
    /**
     * Volatile because getElapsedBytes may read it from another thread while call() is adding to
     * it.
     */
    private volatile int m_totalBytes = 0;

    private int bytesToDownload;

    private byte syncId = -1;
    private DataSyncer dataSyncer = null;
    /**
     * Absolute wall-clock time in milliseconds, compared with System.currentTimeMillis() in the
     * read loop.
     */
    private long deadline = -1;
    private String TAG = FileDownloader.class.getSimpleName();
    private Random rand = new Random();

    public FileDownloader(long deadline, DataSyncer dataSyncer, byte syncid, CountDownLatch startSync,
                    int bytesToDownload, String fileUrlOfServer) throws ProtocolException
    {
        this.syncId = syncid;
        this.dataSyncer = dataSyncer;
        this.deadline = deadline;
        this.bytesToDownload = bytesToDownload;
        try
        {
            this.m_startSynchronizer = startSync;
            // A malformed URL is wrapped in ProtocolException here, so a bad server address fails
            // at construction rather than inside call().
            m_url = new URL(fileUrlOfServer);
        }
        catch (Exception e)
        {
            Log.e("NC", "Failed to create http probe.", e);
            throw new ProtocolException(e);
        }
    }

    public ArrayList<ProgressEntity> call() throws Exception
    {
        Log.d("NC", String.format("[FileDownloader-%s]: Beginning HTTP BW Probe", Thread.currentThread().getId()));
        StopWatch stopwatch = new StopWatch();
        byte[] buff = new byte[65536];
        int port = 0;
        m_totalBytes = 0;

        // getPort() is -1 when the URL names no port, so the HTTP default 80 is used; a URL with
        // ":8080" connects to 8080.
        if (m_url.getPort() == -1)
        {
            port = 80;
        }
        else
        {
            port = m_url.getPort();
        }
        // Random range start so that the requested range stays below
        // 12756316 bytes

        int startFrom = rand.nextInt(Integer.MAX_VALUE) % (Constants.HttpConstants.BW_DOWNLOAD_FILE_SIZE - bytesToDownload);
        String req = String.format(GetTemplate, m_url.getPath(), m_url.getHost(), port, startFrom, startFrom
                        + bytesToDownload);
        Socket socket = null;
        try
        {
            Log.d("NC", String.format("[FileDownloader-%s] request:%s ", Thread.currentThread().getId(), req));
            InetAddress addr = InetAddress.getByName(m_url.getHost());
            socket = new Socket(addr, port);
            // A read that stalls for 60 seconds throws, and the catch below turns that into a
            // ProtocolException.
            socket.setSoTimeout(60000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream inchan = new DataInputStream(socket.getInputStream());

            Log.i("NC",
                            String.format("[FileDownloader-%s]: Waiting for other threads to finish opening connection.",
                                            Thread.currentThread().getId()));
            // Counting down only after the socket is connected keeps connection setup out of the
            // timed transfer; await then blocks until the latch reaches zero or the timeout
            // elapses.
            m_startSynchronizer.countDown();

            if (!m_startSynchronizer.await(Constants.HttpConstants.EVENT_WAIT_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS))
            {
                Log.e("NC", String.format("[%s]Failed on waiting for other threads to open connection (timeout)", Thread
                                .currentThread().getId()));
                out.close();
                inchan.close();
                socket.close();
                throw new ProtocolException("Failed on waiting for other threads to open connection (timeout)");
            }
            Log.i("NC", String.format("[FileDownloader-%s]: Beginning Download from: %s", Thread
                            .currentThread().getId(), m_url));
            out.write(req.getBytes());
            dataSyncer.setActiveThread(syncId, true);
            m_startTime = System.currentTimeMillis();
            stopwatch.start();
            SLog.e("deadSimTeST", "start");
            SLog.d("deadSimTeST", "should run: " + Constants.SHOULD_RUN);
            // The loop stops when SHOULD_RUN is cleared, the deadline passes, the target is
            // reached or the server closes the stream. These are checked only between reads, so a
            // blocked read can run past the deadline by up to the socket timeout.
            while (Constants.SHOULD_RUN && System.currentTimeMillis() < deadline && m_totalBytes < bytesToDownload)
            {
                int read = inchan.read(buff);
                if (read == -1)
                {
                    break;
                }
                // While HOLD_TEST is set, the loop pauses in one-second sleeps, and the bytes
                // already read are counted afterwards.
                while (Constants.HOLD_TEST)
                    Thread.sleep(1000);
                // The count includes the HTTP status line and headers, because the socket stream
                // is read without parsing them.
                m_totalBytes += read;
                SLog.d(FileDownloader.class.getSimpleName(), "Downloaded: " + m_totalBytes + " bytes");
                ProgressEntity ent = new ProgressEntity();
                // Each sample pairs the nanoseconds since the stopwatch started with the
                // cumulative byte count at that moment.
                ent.elaspsedTime = stopwatch.getElapsedNanoSeconds();
                ent.currentBytes = m_totalBytes;
                m_progress.add(ent);
                dataSyncer.pushValue(syncId, m_totalBytes);
            }
            SLog.e("deadSimTeST", "stop");
            SLog.d("deadSimTeST", "should run: " + Constants.SHOULD_RUN);
            m_stopTime = System.currentTimeMillis();
            stopwatch.stop();

            Log.i("NC", String.format("[FileDownloader-%s]: Releasing resources.", Thread.currentThread().getId()));
            out.close();
            inchan.close();
            socket.close();
            SLog.e("deadSimTeST", "socket.close()");
            dataSyncer.setActiveThread(syncId, false);
            SLog.e("deadSimTeST", "interuptred?: " + Thread.interrupted());

        }
        catch (Exception e)
        {
            Log.e("NC", String.format("[%s]Failed to download file from server.%s", Thread.currentThread()
                            .getId(), e.getMessage()));
            // Clears the active flag as the normal path does, then rethrows wrapped.
            if (socket != null) try { socket.close(); } catch (IOException ignored) {}
            dataSyncer.setActiveThread(syncId, false);
            throw new ProtocolException(e);
        }

        // Update the relative percentage once the download has finished
        updatePercentage(m_totalBytes);
        Log.d("bandWidthDelay", String.format(
                        "[FileDownloader-%s]: Total bytes downloaded by current thread: %s. "
                                        + "Number of segments: %s. Total milliseconds: %s.",
                        Thread.currentThread().getId(), m_totalBytes, m_progress.size(), m_stopTime - m_startTime));
        SLog.i("bandWidthDelay", "finish task " + syncId + ",  " + Util.getTime(System.currentTimeMillis()));
        return m_progress;
    }

    /**
     * Divides each sample's cumulative count by the final total. A read returns at least one byte
     * or -1, so a zero total leaves the list empty and nothing is divided by zero.
     */
    private void updatePercentage(long denominator)
    {
        Log.i("NC", String.format("[FileDownloader-%s]: Updating relative percentage of the total bytes", Thread
                        .currentThread().getId()));
        for (ProgressEntity ent : m_progress)
        {
            ent.relativePercentage = ent.currentBytes / denominator * 100.0;
        }
    }

    /**
     * Returns the running count from call(), which includes partial progress while a download is
     * still under way.
     */
    public int getElapsedBytes()
    {
        synchronized (this)
        {
            return m_totalBytes;
        }
    }
}
