/*
 * Turns one executed poll into NetworX XML text, built in memory by an XmlSerializer writing to a
 * StringWriter. SamplesNormalizer first turns the poll's samples into three lists of per-interval
 * StreamValuePair snapshots: latency and loss, download, and upload. These lists, the device's
 * location, carrier and Android version, and the poll's destination supply the tag contents. The
 * root carries file metadata and is followed by empty NET_OBJECTS and LINKS elements and a
 * RECORDING_DATA section. Inside it, the latency/loss DATA_BLOCK is always written, and each
 * bandwidth block appears only when its list exists. Tags close in the reverse of their opening
 * order, and every attribute is set right after its startTag, before any child or text.
 */
package com.pelrono.ntx;

import android.location.Location;
import android.util.Xml;

import com.pelrono.common.configuration.Constants;
import com.pelrono.hardware.DeviceInfo;
import com.pelrono.protocols.contract.ExecutedPollInfo;
import com.pelrono.protocols.contract.ProtocolResult;

import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * The NtxGenerator is responsible for generating the actual .ntx file-contents according to the NetworX XML schema
 * v1.9
 */
public class NtxGenerator
{
   /**
    * Snapshot length for the latency stream, and the SAMPLE_INTERVAL written in every
    * RECORDING_DETAILS element, including those of the bandwidth blocks.
    */
   private static final long NormalizationInterval = 1000; // 1 second, in millis
   /**
    * Snapshot length for the download and upload streams, and the SAMPLE_INTERVAL of each BW_DATA
    * element.
    */
   private static final long MinBandwidthInterval = 1000;  // 1 second, in millis
   /**
    * Fixed SOURCE_IP value written into every RECORDING_DETAILS element.
    */
   private static final String FAKE_SOURCE_IP = "127.0.0.0";

   /**
    * Returns the complete document as a string. The poll must have a non-null execution id, sample
    * list and destination, since each is dereferenced. An empty sample list still yields a
    * latency/loss block, but it holds only its details and no LAT/LOS data. Any exception raised
    * inside the try block is printed and then rethrown wrapped in a RuntimeException.
    */
   public static String generate(ExecutedPollInfo     executedPollInfo)
   {
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter writer = new StringWriter();
      // the decimal separator must be '.' regardless of the locale
      DecimalFormat dFormat = new DecimalFormat ("0.00");  
      // Starts from the default locale's symbols and overrides only the decimal separator, so with
      // pattern "0.00" a value such as 3.14159 prints as "3.14" and 0.5 prints as "0.50" on any
      // device.
      DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
      otherSymbols.setDecimalSeparator ('.');
      dFormat.setDecimalFormatSymbols (otherSymbols);
      // Location is written longitude first: longitude 13.4 and latitude 52.52 give
      // "(13.40,52.52)", and with no fix the text is "(NA,NA)".
      Location loc = DeviceInfo.getInstance().getLocation();
      String locString = "";
      if (loc != null)
         locString = "(" + dFormat.format(loc.getLongitude()) + "," + dFormat.format(loc.getLatitude()) + ")";
      else
         locString = "(NA,NA)";
         
      String description;
      // One description string is shared by the DESCRIPTION attribute of every data block.
      description = "Mobile Ntx Recording at location:" + locString + " carrier:" + DeviceInfo.getInstance().getCarrierName() + " connection:" + executedPollInfo.mNetworkUsed;
      // Requested before setOutput and outside the try block, so an exception thrown here is not
      // wrapped by the catch at the end.
      serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
      try
      {
         // Output has to be set before the first startTag; the writer keeps the whole document in
         // memory until toString at the end.
         serializer.setOutput(writer);
         // constants used within this function
         final String TAG_NAME_NET_OBJECTS = "NET_OBJECTS";
         final String TAG_NAME_LINKS = "LINKS";
         final String TAG_NAME_RECORDING_DATA = "RECORDING_DATA";
         final String TAG_NAME_DATA_BLOCK = "DATA_BLOCK";
         final String TAG_NAME_RECORDING_DETAILS = "RECORDING_DETAILS";
         final String TAG_NAME_LATENCY_AND_LOSS_DATA = "LATENCY_AND_LOSS_DATA";
         final String TAG_NAME_LAT = "LAT";
         final String TAG_NAME_LOS = "LOS";
         final String TAG_NAME_BW_DATA = "BW_DATA";
         final String TAG_NAME_BW = "BW";
         // start writing the ntx content
         serializer.startTag("", TAG_NAME_NETWOR_X);
         
         // attributes
         serializer.attribute("", ATTRIBUTE_NAME_ID, "ID_" + executedPollInfo.mExecutionId.toUpperCase());  
         // Apart from the ID set just above (execution id "ab12" becomes "ID_AB12") and the
         // creation date, the root attributes are fixed strings; all of them must be set before
         // NET_OBJECTS opens.
         serializer.attribute("", ATTRIBUTE_NAME_NETWOR_X_VERSION, DEFAULT_NETWOR_X_VERSION); 
         serializer.attribute("", ATTRIBUTE_NAME_NAME, NTX_NAME);
         serializer.attribute("", ATTRIBUTE_NAME_ORIGIN, ORIGIN_NAME);
         serializer.attribute("", ATTRIBUTE_NAME_CREATED_BY, NTX_GENERATED_BY);
         // The creation time is the moment of generation, not of the poll, formatted with
         // DATE_TIME_FMT in the device's default time zone.
         Date date = new Date();
         SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FMT);
         String date_str = sdf.format(date);
         serializer.attribute("", ATTRIBUTE_NAME_CREATED_ON_DATE, date_str);
         serializer.attribute("", ATTRIBUTE_NAME_CREATED_ON_HOSTNAME, NTX_HOSTNAME);
         
         // NET_OBJECTS and LINKS are written empty
         {
            serializer.startTag("", TAG_NAME_NET_OBJECTS);
            serializer.endTag("", TAG_NAME_NET_OBJECTS);
            

            serializer.startTag("", TAG_NAME_LINKS);
            serializer.endTag("", TAG_NAME_LINKS);

         }

         // add each recorded data-stream
         serializer.startTag("", TAG_NAME_RECORDING_DATA);
         {
            // The latency stream yields latency and loss. Download feeds the BW_IN block and upload
            // the BW_OUT block. Each list is null when the poll holds no sample of that type, and
            // that decides below whether each bandwidth block is written.
            ArrayList<StreamValuePair> latLosData = SamplesNormalizer.normalizeStream(executedPollInfo.mPollData, ProtocolResult.TYPE_LATENCY, NormalizationInterval,executedPollInfo.mExecutionDurationInMilliseconds);
            // All three streams use 1000 ms steps over the same duration, so any non-null lists
            // have equal sizes. For example, a 10000 ms poll yields snapshots at 0, 1000, ...
            // 10000 ms, which is 11 entries, and no list exceeds 898 entries.
            ArrayList<StreamValuePair> lowBw = SamplesNormalizer.normalizeStream(executedPollInfo.mPollData, ProtocolResult.TYPE_DOWNLOAD, MinBandwidthInterval,executedPollInfo.mExecutionDurationInMilliseconds);
            ArrayList<StreamValuePair> highBw = SamplesNormalizer.normalizeStream(executedPollInfo.mPollData, ProtocolResult.TYPE_UPLOAD, MinBandwidthInterval,executedPollInfo.mExecutionDurationInMilliseconds);
            // the baseline for the import time is the first sample of the whole recording
            Date importStartDate = null;
            // The baseline is the first sample of any type, while the normalizer starts each
            // stream at its first sample of the requested type. With a download sample at 0 ms and
            // the first latency sample at 300 ms, the start time written here is the 0 ms one.
            if (executedPollInfo.mPollData.size() > 0)
               importStartDate = executedPollInfo.mPollData.get(0).mTimeStamp;
            // Recording details per block - the latency and loss block is always written, the bandwidth blocks only if data exists
            serializer.startTag("", TAG_NAME_DATA_BLOCK);
            {
               // 1. latency and loss
               serializer.attribute("", ATTRIBUTE_NAME_NAME, BLOCKNAME_LAT_LOS);
               // The block name above must come before this child opens, because the serializer
               // accepts attributes only directly after a startTag.
               serializer.startTag("", TAG_NAME_RECORDING_DETAILS);
               {
                  serializer.attribute("", ATTRIBUTE_NAME_ORIGIN, ORIGIN_NAME);
                  serializer.attribute("", ATTRIBUTE_NAME_ORIGIN_VERSION, "Android v" + DeviceInfo.getAndroidVersion());
                  serializer.attribute("", ATTRIBUTE_NAME_DESCRIPTION, description);
                  // The create date is taken again for each block, so blocks written across a
                  // second boundary can show different times.
                  date = new Date();
                  sdf = new SimpleDateFormat(DATE_TIME_FMT);
                  String create_date_str = sdf.format(date);
                  serializer.attribute("", ATTRIBUTE_NAME_CREATE_DATE, create_date_str);
                  serializer.attribute("", ATTRIBUTE_NAME_SOURCE_IP, FAKE_SOURCE_IP);
                  serializer.attribute("", ATTRIBUTE_NAME_DESTINATION_IP, executedPollInfo.mDestination.Address);
                  serializer.attribute("", ATTRIBUTE_NAME_RECORDING_HOST, "android"); 
                  serializer.attribute("", ATTRIBUTE_NAME_RECORDING_NAME, "");
                  serializer.attribute("", ATTRIBUTE_NAME_PACKET_LEN, "0");
                  serializer.attribute("", ATTRIBUTE_NAME_SAMPLE_INTERVAL, "" + NormalizationInterval);
                  // IMPORTED_INTERVAL_LENGTH is the full snapshot count from the normalizer, while
                  // the LAT/LOS loop below may stop earlier at MAX_VCAT_SAMPLES.
                  if (latLosData != null)
                     serializer.attribute("", ATTRIBUTE_NAME_IMPORTER_INTERVAL_LENGTH, "" + latLosData.size());
                  // Left out when the poll has no samples at all.
                  if (importStartDate != null)
                     serializer.attribute("", ATTRIBUTE_NAME_IMPORTER_INTERVAL_START_TIME, new SimpleDateFormat(DATE_TIME_FMT).format(importStartDate));
               }
               serializer.endTag("", TAG_NAME_RECORDING_DETAILS);
                              
               // Data itself
               if (latLosData != null)
               {
                  // Written only when latency samples exist; its SAMPLE_INTERVAL attribute has to
                  // follow startTag before the first LAT child.
                  serializer.startTag("", TAG_NAME_LATENCY_AND_LOSS_DATA);
                  serializer.attribute("", ATTRIBUTE_NAME_SAMPLE_INTERVAL, "" + NormalizationInterval);
                  {
                     int cnt = 0;
                     // Each snapshot becomes an adjacent LAT and LOS pair, so the two element
                     // counts always match.
                     for (StreamValuePair pair : latLosData)
                     {
                         serializer.startTag("", TAG_NAME_LAT);
                         {
                             // mVal1 is the normalizer's average of half round-trip times for the
                             // snapshot, or the previous snapshot's value when this one had no
                             // reply.
                             serializer.text(dFormat.format(pair.mVal1));
                         }
                         serializer.endTag("", TAG_NAME_LAT);
                         serializer.startTag("", TAG_NAME_LOS);
                         {
                             // loss is capped at 94
                             serializer.text(dFormat.format(java.lang.Math.min(94.0f,pair.mVal2)));
                         }
                         serializer.endTag("", TAG_NAME_LOS);
                         
                         // limit the number of snapshots
                         cnt++;
                         // The counter is increased after both elements are written, so at most
                         // MAX_VCAT_SAMPLES pairs appear; 11 snapshots with a larger cap are all
                         // written.
                         if (cnt >= Constants.MAX_VCAT_SAMPLES)
                            break;
                     }
                  }
                  serializer.endTag("", TAG_NAME_LATENCY_AND_LOSS_DATA);
               }
            }
            // The latency/loss block is closed even when it holds only its details.
            serializer.endTag("", TAG_NAME_DATA_BLOCK);
            
            // 2.a bandwidth - in
            if (lowBw != null)
            {
               // Download block. lowBw is non-null only when the poll had samples, so
               // importStartDate, used below, is set.
               serializer.startTag("", TAG_NAME_DATA_BLOCK);
               {
                  serializer.attribute("", ATTRIBUTE_NAME_NAME, BLOCKNAME_BW_IN);
                  serializer.startTag("", TAG_NAME_RECORDING_DETAILS);
                  {
                     serializer.attribute("", ATTRIBUTE_NAME_ORIGIN, ORIGIN_NAME);
                     serializer.attribute("", ATTRIBUTE_NAME_ORIGIN_VERSION, "Android v" + DeviceInfo.getAndroidVersion());
                     serializer.attribute("", ATTRIBUTE_NAME_DESCRIPTION, description);
                     date = new Date();
                     sdf = new SimpleDateFormat(DATE_TIME_FMT);
                     String create_date_str = sdf.format(date);
                     serializer.attribute("", ATTRIBUTE_NAME_CREATE_DATE, create_date_str);
                     serializer.attribute("", ATTRIBUTE_NAME_SOURCE_IP, FAKE_SOURCE_IP);
                     serializer.attribute("", ATTRIBUTE_NAME_DESTINATION_IP, executedPollInfo.mDestination.Address);
                     serializer.attribute("", ATTRIBUTE_NAME_RECORDING_HOST, "android"); 
                     serializer.attribute("", ATTRIBUTE_NAME_RECORDING_NAME, "");
                     serializer.attribute("", ATTRIBUTE_NAME_PACKET_LEN, "0");
                     serializer.attribute("", ATTRIBUTE_NAME_SAMPLE_INTERVAL, "" + NormalizationInterval);
                     try
                     {
                        // The length reused here is the latency list's size, which equals this
                        // list's size whenever both exist, because all streams share the same step
                        // and duration.
                        serializer.attribute("", ATTRIBUTE_NAME_IMPORTER_INTERVAL_LENGTH, "" + latLosData.size());
                     }
                     catch (NullPointerException npe)
                     {
                        npe.printStackTrace();
                     }
                     serializer.attribute("", ATTRIBUTE_NAME_IMPORTER_INTERVAL_START_TIME, new SimpleDateFormat(DATE_TIME_FMT).format(importStartDate));
                  }
                  serializer.endTag("", TAG_NAME_RECORDING_DETAILS);
                                           
                  serializer.startTag("", TAG_NAME_BW_DATA);
                  // Uses the bandwidth step, which equals the 1000 ms normalization interval.
                  serializer.attribute("", ATTRIBUTE_NAME_SAMPLE_INTERVAL, "" + MinBandwidthInterval);
                  {
                     int cnt = 0;
                     for (StreamValuePair pair : lowBw)
                     {
                         serializer.startTag("", TAG_NAME_BW);
                         {
                             // The averaged bandwidth is multiplied by 1000 before formatting, so
                             // 2.5 becomes "2500.00".
                             serializer.text(dFormat.format(pair.mVal1 * 1000.0f));
                         }
                         serializer.endTag("", TAG_NAME_BW);
                         // limit the number of snapshots
                         cnt++;
                         // Same cap as the latency loop, counted separately for this block.
                         if (cnt >= Constants.MAX_VCAT_SAMPLES)
                            break;
                     }
                  }
                  serializer.endTag("", TAG_NAME_BW_DATA);
               }
               serializer.endTag("", TAG_NAME_DATA_BLOCK);
            }
            
            // 2.b bandwidth - out
            if (highBw != null)
            {
               // Upload block, built from highBw like the download block; here the length
               // attribute is added only when latency data exists.
               serializer.startTag("", TAG_NAME_DATA_BLOCK);
               {
                  serializer.attribute("", ATTRIBUTE_NAME_NAME, BLOCKNAME_BW_OUT);
                  serializer.startTag("", TAG_NAME_RECORDING_DETAILS);
                  {
                     serializer.attribute("", ATTRIBUTE_NAME_ORIGIN, ORIGIN_NAME);
                     serializer.attribute("", ATTRIBUTE_NAME_ORIGIN_VERSION, "Android v" + DeviceInfo.getAndroidVersion());
                     serializer.attribute("", ATTRIBUTE_NAME_DESCRIPTION, description);
                     date = new Date();
                     sdf = new SimpleDateFormat(DATE_TIME_FMT);
                     String create_date_str = sdf.format(date);
                     serializer.attribute("", ATTRIBUTE_NAME_CREATE_DATE, create_date_str);
                     serializer.attribute("", ATTRIBUTE_NAME_SOURCE_IP, FAKE_SOURCE_IP);
                     serializer.attribute("", ATTRIBUTE_NAME_DESTINATION_IP, executedPollInfo.mDestination.Address);
                     serializer.attribute("", ATTRIBUTE_NAME_RECORDING_HOST, "android"); 
                     serializer.attribute("", ATTRIBUTE_NAME_RECORDING_NAME, "");
                     serializer.attribute("", ATTRIBUTE_NAME_PACKET_LEN, "0");
                     serializer.attribute("", ATTRIBUTE_NAME_SAMPLE_INTERVAL, "" + NormalizationInterval);
                     if (latLosData != null)
                        serializer.attribute("", ATTRIBUTE_NAME_IMPORTER_INTERVAL_LENGTH, "" + latLosData.size());
                     // importStartDate is non-null here because highBw exists only when the poll
                     // had samples.
                     serializer.attribute("", ATTRIBUTE_NAME_IMPORTER_INTERVAL_START_TIME, new SimpleDateFormat(DATE_TIME_FMT).format(importStartDate));
                  }
                  serializer.endTag("", TAG_NAME_RECORDING_DETAILS);
                                           
                  
                  serializer.startTag("", TAG_NAME_BW_DATA);
                  serializer.attribute("", ATTRIBUTE_NAME_SAMPLE_INTERVAL, "" + MinBandwidthInterval);
                  {
                     int cnt = 0;
                     for (StreamValuePair pair : highBw)
                     {
                         serializer.startTag("", TAG_NAME_BW);
                         {
                             // Same scaling by 1000 as the download values.
                             serializer.text(dFormat.format(pair.mVal1 * 1000.0f));
                         }
                         serializer.endTag("", TAG_NAME_BW);
                         // limit the number of snapshots
                         cnt++;
                         if (cnt >= Constants.MAX_VCAT_SAMPLES)
                            break;
                     }
                  }
                  serializer.endTag("", TAG_NAME_BW_DATA);
               }
               serializer.endTag("", TAG_NAME_DATA_BLOCK);
            }
            
         } 
         // Closing RECORDING_DATA and then the root reverses the opening order; endDocument then
         // flushes everything into the writer.
         serializer.endTag("", TAG_NAME_RECORDING_DATA);
         serializer.endTag("", TAG_NAME_NETWOR_X);
         serializer.endDocument();
         return writer.toString();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         // The stack trace is printed first, and then checked serializer exceptions reach the
         // caller unchecked.
         throw new RuntimeException(e);
      }
   }
   
   // constants
   // tag names (in addition to those already defined above)
   private static final String TAG_NAME_NETWOR_X = "NETWOR_X";
   /**
    * Written as the root's NETWOR_X_VERSION attribute.
    */
   private static final String DEFAULT_NETWOR_X_VERSION = "1.9";
   // attribute names
   private static final String ATTRIBUTE_NAME_ID = "ID";
   private static final String ATTRIBUTE_NAME_NETWOR_X_VERSION = "NETWOR_X_VERSION";
   private static final String ATTRIBUTE_NAME_NAME = "NAME";
   private static final String ATTRIBUTE_NAME_ORIGIN = "ORIGIN";
   private static final String ATTRIBUTE_NAME_CREATED_BY = "CREATED_BY";  // User
   private static final String ATTRIBUTE_NAME_CREATED_ON_DATE = "CREATED_ON_DATE";
   private static final String ATTRIBUTE_NAME_CREATED_ON_HOSTNAME = "CREATED_ON_HOST_NAME";
   private static final String ATTRIBUTE_NAME_ORIGIN_VERSION = "ORIGIN_VERSION"; // e.g. Android v1.6
   private static final String ATTRIBUTE_NAME_DESCRIPTION = "DESCRIPTION";
   private static final String ATTRIBUTE_NAME_CREATE_DATE = "CREATE_DATE";
   private static final String ATTRIBUTE_NAME_SOURCE_IP = "SOURCE_IP";
   private static final String ATTRIBUTE_NAME_DESTINATION_IP = "DESTINATION_IP";
   private static final String ATTRIBUTE_NAME_RECORDING_HOST = "RECORDING_HOST";
   private static final String ATTRIBUTE_NAME_RECORDING_NAME = "RECORDING_NAME";
   private static final String ATTRIBUTE_NAME_PACKET_LEN = "PACKET_LEN";
   private static final String ATTRIBUTE_NAME_SAMPLE_INTERVAL = "SAMPLE_INTERVAL";
   /**
    * These two are written only in RECORDING_DETAILS elements, and their written names begin with
    * IMPORTED_.
    */
   private static final String ATTRIBUTE_NAME_IMPORTER_INTERVAL_START_TIME = "IMPORTED_INTERVAL_START_TIME";
   private static final String ATTRIBUTE_NAME_IMPORTER_INTERVAL_LENGTH = "IMPORTED_INTERVAL_LENGTH";
   
   // Data block names
   private static final String BLOCKNAME_LAT_LOS = "RECORDED_DATA_BLOCK_1_LATENCY_LOSS";
   /**
    * The BLOCKNAME values go into each DATA_BLOCK's NAME attribute and tell the three blocks
    * apart.
    */
   private static final String BLOCKNAME_BW_IN = "RECORDED_DATA_BLOCK_1_BW_IN";
   private static final String BLOCKNAME_BW_OUT = "RECORDED_DATA_BLOCK_1_BW_OUT";
   // Fixed attribute values
   private static final String ORIGIN_NAME = "Android Agent";
   /**
    * Used for CREATED_ON_DATE, CREATE_DATE and the imported start time; it uses a 24-hour clock
    * with no zone, so readers see the device's local time.
    */
   private static final String DATE_TIME_FMT = "yyyy-MM-dd HH:mm:ss";
   private static final String NTX_NAME = "AndroidGeneratedNtx";
   private static final String NTX_GENERATED_BY = "AndroidUser";
   private static final String NTX_HOSTNAME = "android";
}
