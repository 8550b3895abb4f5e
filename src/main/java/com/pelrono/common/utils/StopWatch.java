/*
 * Measures elapsed time with System.nanoTime. start records the start and marks the watch running;
 * stop freezes the end time only while running; both getters read the live interval while running,
 * or the frozen one after stop. reset clears everything and then restarts, so the watch is running
 * afterwards.
 */
package com.pelrono.common.utils;

/**
 * High resolution Stopwatch (looks a lot like similar .NET class)
 */
public class StopWatch
{
    public static final long NS_PER_TICK    = 100;  // 100 nanoseconds per tick
    public static final long NS_PER_MILLISECOND = 1000000;
    public static final long NS_PER_SECOND  = 1000000000;

    public static final long MILLI_PER_SECOND  = 1000;

    private long m_startTime =0;
    private long m_stopTime =0;
    private boolean m_isRunning = false;

    public void start()
    {
        m_startTime = System.nanoTime();
        m_isRunning = true;
    }

    /**
     * A second stop keeps the first stop time because the running flag is already cleared.
     */
    public void stop()
    {
        if(m_isRunning){
            m_stopTime = System.nanoTime();
            m_isRunning = false;
        }
    }

    /**
     * Before any start both times are 0, so the result is 0.
     */
    public long getElapsedMilliseconds()
    {
        long elapsed;
        if(m_isRunning){
            elapsed = System.nanoTime()-m_startTime;
        }else{
            elapsed = m_stopTime-m_startTime;
        }

        // Integer division truncates: 1,999,999 ns reports as 1 ms.
        return (elapsed / NS_PER_MILLISECOND);
    }
    public long getElapsedNanoSeconds(){
        long elapsed;
        if(m_isRunning){
            elapsed = System.nanoTime()-m_startTime;
        }else{
            elapsed = m_stopTime-m_startTime;
        }

        return (elapsed);
    }
    
    public void reset()
    {
        m_startTime = 0;
        m_stopTime = 0;
        m_isRunning = false;
        
        start();
    }
}
