/*
 * Central settings for the measuring app: feature switches, measurement limits and durations,
 * timeouts, unit factors, notification strings, and the HTTP request templates and REST path
 * formats used by the network probes. Several values are built from others in the same interface,
 * for example the secure prefix from the insecure one and every REST path from the authentication
 * format. HOLD_TEST, SHOULD_RUN and MAX_BANDWIDTH_MEASUREMENT are not final, so they act as
 * process-wide state that any code can change at run time.
 */
package com.pelrono.common.configuration;

public class Constants
{
    public static final boolean IS_USE_BURST = false;
    public static final boolean IS_FREEMIUM = false;
    public static final boolean IS_DEV_MODE = true;
    public static final boolean HACK = false;
    /**
     * Not final and not initialised, so both start as false until some code sets them.
     */
    public static boolean HOLD_TEST;
    public static boolean SHOULD_RUN;
    public static final long TEST_PREPARATION_OVERHEAD_MS = 500;
    public static final int MAX_VCAT_SAMPLES = 899;
    /**
     * Sentinel for "no valid value yet": MathUtils treats a limit equal to it as invalid, and
     * calculateMedian returns it for an empty list.
     */
    public static final long INITIAL_NOT_VALID_VALUE = -1;
    public static final int MAX_DESTINATION_DISPLAY_NAME = 18;
    public static final String[] PREDEFINED_PELRONO_DESTINATIONS = {"www.vendor.example"};
    public static final String SEPARATOR_CHAR = ",";
    
	public static final String SD_FOLDER_NAME = "pelrono";
	public static final float MAX_VALUE_UD = 20F;
	public static final float MAX_VALUE_LATENCY = 6000F;
    /**
     * Negative count used as the "no limit" marker, in the same manner as the -1 sentinel above.
     */
    public static final int UNLIMITED_RESULTS_COUNT = -1;
    /**
     * Not final, unlike its neighbours, so the bandwidth run length can be changed at run time.
     */
    public static int  MAX_BANDWIDTH_MEASUREMENT = 60;   //bandwitdth measurement will run 60 seconds
    public static final int SPLASH_DURATION = 3000;
    public static final int BW_DEFAUlT_DURATION = 6000;
    /**
     * Zero marks a duration with no end rather than a real length of time.
     */
    public static final long UNLIMITED_DURATION = 0;
    public static final int BW_ATTEMPTS_BEFORE_GIVEUP = 3;
    public static final int SAMPLES_TO_MISS = 40;
    
    public static final long UI_UPDATE_INTERVAL_MS = 50;


    ///
    /// Application final objects
    ///
    public static final String TAG = "NC";
    public static final String ABOUT_URL = "file:///android_asset/html/about_android.html";
    public static final String FAQ_URL = "file:///android_asset/html/faq.html";
    public static final String TERMS_URL = "file:///android_asset/html/terms.html";
    public static final String MOBILE_SITE_URL = "http://m.vendor.example/mobileapp";
    public static final String MOBILE_SITE_FAQ_URL = "http://m.vendor.example/ncexpress-faqs";
    public static final String MOBILE_SITE_LICENSE = "http://m.vendor.example/ncexpress-legal/android";
	
    
    public interface TestConfigs
    {
        public static final int TEST_TIMEOUT = 25000;
        public static final int PING_TEST_TIMEOUT = 6000;
        public static final int ICMP_PING_COUNT = 8;
        public static final int ICMP_PING_DELAY = 250;
    }

    public interface ErrorStrings{
        public static final String PROTOCOL_HTTP_GENERAL_ERROR = "Failed to create http probe.";
        public static final String PROTOCOL_INIT_ERROR = "Invalid parameters. Failed to init protocol.";
    }

    public interface UnitsConstants{
        /**
         * Binary factor: 1024 * 1024 = 1,048,576 bits per megabit.
         */
        public static final int BITS_PER_MEGA_BITS_FACTOR = 1024 * 1024;
        public static final int KILO_FACTOR = 1024;
        /**
         * Derived as 1,048,576 / 8 = 131,072 bytes per megabit.
         */
        public static final int BYTES_PER_MEGA_BITS_FACTOR = BITS_PER_MEGA_BITS_FACTOR / 8;
    }
    
    public interface StatusMessages{
        public static final String TITLE = "NC Express";
        public static final String SUB_TITLE = "Return to application";
        public static final String TIKER_MSG = "NC Express";
    }
    
    public interface HttpConstants{
        public static final int CONNECTION_TIMEOUT_MILLISECONDS = 60000;
        public static final int EVENT_WAIT_TIMEOUT_MILLISECONDS = 60000;
        public static final int ESTIMATION_WAIT_TIMEOUT_MILLISECONDS = 7000;
        /**
         * 60000 * 5 = 300000 ms, five connection timeouts; the next constant uses the same
         * product.
         */
        public static final int THREAD_WORK_WAIT_TIMEOUT_MILLISECONDS = CONNECTION_TIMEOUT_MILLISECONDS * 5;
        public static final int THREAD_WAIT_TIMEOUT_MILLISECONDS = CONNECTION_TIMEOUT_MILLISECONDS * 5;
        public static final int SOCKET_TIMEOUT = 20000;
        /**
         * Decimal 8 * 1000 = 8000 bytes, not 8192; ByteBufferGenerator allocates its first buffer
         * with this size.
         */
        public static final int BUFFER_SIZE_BYTES = 8 * 1000;
        public static final String CRLF = "\r\n";
        public static final String DEFAULT_PORT = "80";
        public static final String INSECURE_PREFIX = "http";
        /**
         * Built from the insecure prefix plus "s", so the two stay consistent.
         */
        public static final String SECURE_PREFIX = INSECURE_PREFIX + "s";

        public static final String BW_DOWNLOAD_FILE_URI = INSECURE_PREFIX + "://downloads.vendor.example/binary_1.out";
        public static final int    BW_DOWNLOAD_FILE_SIZE = 12756316;  //NOTE: update this file to match 'BW_DOWNLOAD_FILE_URI' file size
        public static final int    INITIAL_DOWNLOAD_SIZE_BYTES = 32 * 1024;
        public static final int    ESTIMATION_DOWNLOAD_SIZE_BYTES = 512 * 1024;
        public static final int    INITIAL_UPLOAD_SIZE_BYTES = 512 * 1024;
        public static final double LOSS_FACTOR = 1.5;

        public static final String UPLOAD_FILE_URI = "/UploadFile";
        /**
         * Fill in order: request path, host, port. Keep-alive lets the connection be reused, and
         * the trailing CRLF CRLF ends the header block.
         */
        public static final String HTTP_GET_HEADER_FORMAT = "GET %s HTTP/1.1"
                                                + CRLF + "Host: %s:%s"
                                                + CRLF + "Connection: keep-alive"
                                                + CRLF + "User-Agent: Java/1.6.0_21"
                                                + CRLF + "Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2"
                                                + CRLF + CRLF;
        
        /**
         * Same argument order as the GET format plus a fourth value for Content-Length, which must
         * equal the body's byte count; Connection: close ends the connection after the reply.
         */
        public static final String HTTP_POST_HEADER_FORMAT = "POST %s HTTP/1.1"
            + CRLF + "Host: %s:%s"
            + CRLF + "Connection: close"
            + CRLF + "User-Agent: Java/1.6.0_21"
            + CRLF + "Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2"
            + CRLF + "Content-type: application/x-www-form-urlencoded"
            + CRLF + "Content-Length: %s"
            + CRLF + CRLF;
   
        //Server REST API
        public static final String AUTHENTICATION_URL = "://%s:%s/NC/MobileAgentApi/";
        /**
         * These paths start with "://" and carry no scheme, so a full URL needs INSECURE_PREFIX or
         * SECURE_PREFIX in front, with host and port filled into the two placeholders.
         */
        public static final String DESTINATIONS_URL =AUTHENTICATION_URL + "Destinations";
    	public static final String RUN_METADATA_URL =AUTHENTICATION_URL + "MobileRunMetadata";
        public static final String MOBILE_RUN_REPORT_URL = AUTHENTICATION_URL +  "MobileRunReport";
    }

    public interface HardwareParams
    {
        public static final long MIN_DISTANCE = 20;
        /**
         * 1000 * 60 * 2 = 120000 ms, two minutes.
         */
        public static final long CHECK_INTERVAL = 1000 * 60 * 2;
    }

    public static final String AdvancedMeasurementHost =
            "collector.vendor.example";
    public static final String HAD_ONE_COMPLETE_CYCLE =
            "hadOneCompleteCycle";
    /**
     * Ten placeholders: the host first, then the nine query values in the order listed; the format
     * itself applies no URL encoding to them.
     */
    public static final String AdvancedMeasurementURL =
            "http://%s/?" +
            "dateclient=%s&" +
            "latitude=%s&" +
            "longitude=%s&" +
            "networkoperator=%s&" +
            "signalstrength=%s&" +
            "address=%s&" +
            "latencypacketsize=%s&" +
            "losscount=%s&" +
            "latencyresults=%s";
    public static final int DEFAULT_PACKET_SIZE = 64;
    public static final String DEFAULT_DESTINATION_PORT = "80";
    /**
     * Quoted letters are literals, so the output is year-month-day, a literal T, then
     * hour:minute:second with no zone.
     */
    public static final String AdvancedMeasurementDatePattern =
            "yyyy'-'MM'-'dd'T'HH':'mm':'ss'";
    
    public static final String DATE_PATTERN = "yyyy-MM-dd-HH:mm:ss:SSSSSS";
}
