/*
 * File helpers: Java-serialising one object into or out of app-private storage, reading a text
 * file into lines, deleting by path, writing a string or PNG bitmap under a folder at the external
 * storage root and returning a file Uri, and drawing a View into a bitmap. loadBitmapFromView can
 * feed saveBitmapToFile to snapshot a view. Private-storage and line-reading failures are wrapped
 * in UtilsException, while the external-storage writers return null instead.
 */
package com.pelrono.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.pelrono.common.configuration.Constants;
import com.pelrono.exception.UtilsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FileUtils {

	/**
	 * MODE_PRIVATE replaces any existing file of that name; an object that is not Serializable
	 * makes writeObject throw, which arrives as UtilsException.
	 */
	public static void saveToFile(final Context context, final String fileName, final Object object) throws UtilsException {
		FileOutputStream fileStream = null;
		try {
			fileStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream objectStream = new ObjectOutputStream(fileStream);
			objectStream.writeObject(object);
			// Closing the object stream also closes the underlying file stream, so only the
			// failure path closes fileStream directly.
			objectStream.close();
			if (Constants.IS_DEV_MODE) Log.d(Constants.TAG, "[FileUtils]: Succeded writng to file: " + fileName);
		} catch (Exception e) {
			if (Constants.IS_DEV_MODE) Log.e(Constants.TAG, "[FileUtils]: Failed to write to file: " + fileName, e);
			if (fileStream != null) try { fileStream.close(); } catch (IOException ignored) {}
			throw new UtilsException(e);
		}
	}
	
	/**
	 * FileNotFoundException is rethrown unchanged so callers can tell "nothing saved yet" apart
	 * from a file that exists but cannot be deserialised, which becomes UtilsException.
	 */
	public static Object loadFromFile(final Context context, final String fileName) throws UtilsException, FileNotFoundException {
		Object res = null;
		FileInputStream fileStream = null;
		try {
			fileStream = context.openFileInput(fileName);
			ObjectInputStream objectStream = new ObjectInputStream(fileStream);
			// Returns the raw Object; the caller must cast it to the type that was saved.
			res = objectStream.readObject();
			objectStream.close();
		} catch (FileNotFoundException fileNFExc) {
			if (Constants.IS_DEV_MODE) Log.i(Constants.TAG, "[FileUtils]: The File to load was not found", fileNFExc);
			throw fileNFExc;
		}catch (Exception e) {
			if (Constants.IS_DEV_MODE) Log.e(Constants.TAG, "[FileUtils]: Failed to read from file InputStream", e);
			if (fileStream != null) try { fileStream.close(); } catch (IOException ignored) {}
			throw new UtilsException(e);
		}
		
		return res;
	}
	
	/**
	 * Each readLine result is stored without its line terminator; an empty file yields an empty
	 * list, while any read failure throws instead of returning partial data.
	 */
	public static ArrayList<String> loadFromFileAsList(final String fullPath) throws UtilsException {
	    ArrayList<String> list = null;
        BufferedReader bufferedReader = null;
        String output = null;
        
        try{
            bufferedReader = new BufferedReader(new FileReader(fullPath), 8192);
            list = new ArrayList<String>();

            while (bufferedReader.ready()) {
                output = bufferedReader.readLine();
                list.add(output);
            }
        } catch (Exception e) {
            if(Constants.IS_DEV_MODE) Log.e(Constants.TAG, "[FileUtils]: Failed to read from file: " + fullPath, e);
            throw new UtilsException(e);
        } finally {
            if (bufferedReader != null) try { bufferedReader.close(); } catch (IOException ignored) {}
        }
        return list;
	}
	
	/**
	 * The boolean result of delete is not checked, so the caller gets no indication whether the
	 * file was removed; the log line is written regardless of IS_DEV_MODE.
	 */
	public static void deleteFile(final String fullPath) {
        File file = new File(fullPath);
        
        Log.i(Constants.TAG, "[FileUtils]: Deleting: " + file.getAbsolutePath());
        file.delete();
	}
	
    public static Uri saveStringToFileOnSD(
        final String folderName,
        final String filename,
        final String fileData) 
    {
        File file = null;
        FileOutputStream fos = null;

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED permits writing; a read-only mount still ends with a null result.
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        if(mExternalStorageAvailable && mExternalStorageWriteable) {
            try {
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
                if (!folder.exists()) {
                    // mkdir creates only the last folder level and its result is ignored; if it
                    // fails, opening the stream throws FileNotFoundException, which is caught and
                    // ends in null.
                    folder.mkdir();
                }
                
                file = new File(folder.getAbsolutePath(), filename);
                fos = new FileOutputStream(file, false);
                fos.write(fileData.getBytes());
                
                fos.close();
                
                // The existence check runs after close, so the returned Uri points at a file
                // already on disk.
                if (file.exists()) {
                    return Uri.parse("file://" + file.getAbsolutePath());
                } 
                
                if(Constants.IS_DEV_MODE) Log.e(Constants.TAG, "[FileUtils]: unable to open " + filename);
                return null;  
            } catch (FileNotFoundException e) {
                if(Constants.IS_DEV_MODE) Log.e(Constants.TAG, "FileOutputStream: unable to open file " , e);
            } catch (IOException e) {
                if(Constants.IS_DEV_MODE) Log.e(Constants.TAG, "FileOutputStream: error writing to file " , e);
                if (fos != null) try { fos.close(); } catch (IOException ignored) {}
            }
        }
        
        return null;
    }
    
    /**
     * Skips the storage-state check that saveStringToFileOnSD makes; any exception, including one
     * from a null bitmap, yields null. PNG is lossless, so the quality value 85 has no effect.
     */
    public static Uri saveBitmapToFile(final String folderName, final String filename, final Bitmap bitmap){
        FileOutputStream out = null;
        try {
            
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
            if (!folder.exists()) {
                folder.mkdir();
            }
            
            File myFilePic = new File(folder.getAbsolutePath(), filename);
            out = new FileOutputStream(myFilePic);
            
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
            
            return Uri.parse("file://" + myFilePic.getAbsolutePath());
        }
        catch (Exception e) {
            e.printStackTrace();
            if (out != null) try { out.close(); } catch (IOException ignored) {}
            return null;
        }
    }
    
    /**
     * Measuring with EXACTLY at the current width and height, then laying out from (0,0), makes
     * the view draw at its present size into a bitmap of the same size; the layout call resets the
     * view's bounds to start at the origin.
     */
    public static Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        v.measure(measuredWidth, measuredHeight);        
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight()); 
        
        Bitmap b = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b); 
        v.draw(c);
        return b;
    }
}
