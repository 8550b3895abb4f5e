/*
 * Gathers the outcome of one test: latency values in a float array, download and packet values in
 * lists, two untyped maps of latency and download data, a destination, and the test time in
 * milliseconds. Callers fill it through the constructors or setters and read it back through
 * getters. Nothing here computes anything from the values. The getters return the stored objects
 * themselves, so a caller's later changes to them show up here. toString renders every part on its
 * own line.
 */
package com.pelrono.entities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TestResults {
    ArrayList<Float> mDownloadValues = new ArrayList<Float>();
    /**
     * Null unless a constructor or setmLatencyValues supplies it; Arrays.toString then prints
     * "null".
     */
    float[] mLatencyValues;
    ArrayList<Integer> mPacketValues = new ArrayList<Integer>();
    HashMap mDownloadata = new HashMap();
    HashMap mlatencydata = new HashMap();
    Destination destination = new Destination();
    long mTestTime = 0;
    
    public TestResults() {
        
    }
    public TestResults(float[] latencyValues) {
        mLatencyValues = latencyValues;
    }
    public TestResults(float[] latencyValues, ArrayList<Float> downloadValues) {
        mLatencyValues = latencyValues;
        mDownloadValues = downloadValues;
        
    }
    public TestResults(float[] latencyValues, ArrayList<Float> downloadValues, ArrayList<Integer> packetValues) {
        mLatencyValues = latencyValues;
        mDownloadValues = downloadValues;
        mPacketValues = packetValues;
        
    }
    public ArrayList<Float> getmDownloadValues() {
        return mDownloadValues;
    }
    public float[] getmLatencyValues() {
        return mLatencyValues;
    }
    public ArrayList<Integer> getmPacketValues() {
        return mPacketValues;
    }
    public Destination getDestination() {
        return destination;
    }
    public HashMap getmDownloadata() {
        return mDownloadata;
    }
    public HashMap getMlatencydata() {
        return mlatencydata;
    }
    
    public void setDestination(Destination dest) {
        this.destination = dest;
    }

    public void setmDownloadata(HashMap mDownloadata) {
        this.mDownloadata = mDownloadata;
    }

    public void setMlatencydata(HashMap mlatencydata) {
        this.mlatencydata = mlatencydata;
    }
    public void setmDownloadValues(ArrayList<Float> mDownloadValues) {
        this.mDownloadValues = mDownloadValues;
    }
    public void setmLatencyValues(float mLatencyValues[]) {
        this.mLatencyValues = mLatencyValues;
    }
    public void setmPacketValues(ArrayList<Integer> mPacketValues) {
        this.mPacketValues = mPacketValues;
    }
    public void setmTestTime(long time) {
        this.mTestTime = time;
    }
    public long getmTestTime() {
        return mTestTime;
    }
    @Override
    public String toString() {
        // Both lists must be non-null here, because toArray is called on them. The time part
        // splits mTestTime into whole minutes and leftover seconds: 125000 ms gives 2 minutes and
        // 125 - 120 = 5 seconds, printed as "2 min, 5 sec".
        return "latency values: " + Arrays.toString(getmLatencyValues())+ "\n"
                + "download Values: " + Arrays.toString(getmDownloadValues().toArray()) + "\n"
                + "packet loss data: " + Arrays.toString(getmPacketValues().toArray()) + "\n"
                + "destination: " + getDestination() + "\n"
                + "latency data: " + getMlatencydata().values() + "\n"
                + "download data: " + getmDownloadata().values() + "\n"
                + "time of test: " + String.format("%d min, %d sec", 
                        TimeUnit.MILLISECONDS.toMinutes(mTestTime),
                        TimeUnit.MILLISECONDS.toSeconds(mTestTime) - 
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mTestTime))
                        );
    }
    
}
